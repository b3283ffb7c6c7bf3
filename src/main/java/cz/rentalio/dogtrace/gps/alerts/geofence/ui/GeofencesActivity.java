/*
 * Settings screen that lists saved geofences as radio rows, plus a fixed top row that means no
 * fence. The top row and the adapter's rows act as one radio group. Choosing the top row disables
 * geofences and refreshes every list row; choosing a fence runs the adapter's refresh runnable,
 * which unchecks the top row. The add button closes the screen with RESULT_OK and the back button
 * with RESULT_CANCELED, leaving the caller to act on the result. The alerts button opens device
 * editing for the first available collar.
 */
package cz.rentalio.dogtrace.gps.alerts.geofence.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.bluetooth.data.BluetoothInputManager;
import cz.rentalio.dogtrace.gps.bluetooth.data.models.Collar;
import cz.rentalio.dogtrace.gps.bluetooth.device_manager.ui.EditDeviceActivity;
import cz.rentalio.dogtrace.gps.mainui.SnackbarManager;
import cz.rentalio.dogtrace.gps.mainui.views.SnackbarBuilder;
import cz.rentalio.dogtrace.gps.settings.Settings;
import cz.rentalio.dogtrace.gps.settings.model.GeofenceSettings;
import cz.rentalio.dogtrace.gps.settings.model.GeofencesSettings;
import cz.rentalio.dogtrace.gps.settings.ui.base.SettingsBaseActivity;

import java.util.ArrayList;

public class GeofencesActivity extends SettingsBaseActivity {
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.more_button)
    ImageButton moreButton;
    @BindView(R.id.item_layout)
    ViewGroup itemLayout;
    @BindView(R.id.radio)
    RadioButton radioButton;

    private GeofencesAdapter adapter;
    private ArrayList<GeofenceSettings> geofences;
    private GeofencesSettings settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The top row's radio starts checked when geofences are disabled in the stored settings.
        settings = Settings.get().getGeofences();
        radioButton.setChecked(settings.isDisabled());
        // Tapping the radio itself forwards to the row, so both paths run the same handler.
        radioButton.setOnClickListener((v) -> itemLayout.callOnClick());

        moreButton.setVisibility(View.GONE);

        itemLayout.setOnClickListener(v -> {
            settings.disable();
            radioButton.setChecked(true);
            // -1 matches no position, so notifyOthers rebinds every fence row and each radio then
            // follows isSelected after disable. The adapter is created in onResume, which runs
            // before the row can be tapped.
            adapter.notifyOthers(-1);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list and the adapter are rebuilt on each resume, so changes made elsewhere show when
        // the user returns.
        this.geofences = Settings.get().getGeofences().getSaved();
        adapter = new GeofencesAdapter(this, geofences);
        adapter.setRefreshRunnable(() -> radioButton.setChecked(false));
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_geofences;
    }

    @Override
    protected int getSettingsTitleResource() {
        return R.string.mainmenu_geofences;
    }

    @OnClick(R.id.add_button)
    public void onViewClicked() {
        setResult(RESULT_OK);
        finish();
    }

    @OnClick(R.id.alerts)
    public void onAlertsClicked() {
        Collar available = BluetoothInputManager.getFirstAvailable();

        if (available != null) {
            // Only the first available collar is opened; when none is available, a snackbar is
            // shown instead.
            EditDeviceActivity.start(this, available.getDeviceId(), 3);
        } else {
            SnackbarManager.show(new SnackbarBuilder(getString(R.string.geofences_unavailbale_devices)));
        }
    }
}
