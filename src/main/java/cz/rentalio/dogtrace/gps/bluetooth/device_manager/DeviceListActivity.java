/*
 * Shows the handheld's hunter entry on a fixed top row above a list of connected collars, and lets
 * the user open an editor for either or ask for a radio channel switch. onCreate binds the views,
 * registers the activity as a Bluetooth data listener and builds the adapter over the shared
 * `list`. refreshUI, run on each resume, wires the top row and fills the list from the current
 * collar snapshot, and onCollarsUpdated later refills it. The listener added in onCreate is
 * removed in onDestroy, and the AlertManager receiver is registered only between onResume and
 * onPause.
 */
package cz.rentalio.dogtrace.gps.bluetooth.device_manager;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.alerts.AlertManager;
import cz.rentalio.dogtrace.gps.bluetooth.data.BluetoothInputManager;
import cz.rentalio.dogtrace.gps.bluetooth.data.models.Collar;
import cz.rentalio.dogtrace.gps.bluetooth.data.models.Hand;
import cz.rentalio.dogtrace.gps.bluetooth.dcontrol.SettingsSync;
import cz.rentalio.dogtrace.gps.bluetooth.device_manager.ui.EditDeviceActivity;
import cz.rentalio.dogtrace.gps.bluetooth.device_manager.ui.EditDeviceAdapter;
import cz.rentalio.dogtrace.gps.bluetooth.events.BluetoothDataUpdate;
import cz.rentalio.dogtrace.gps.mainui.SnackbarManager;
import cz.rentalio.dogtrace.gps.mainui.utils.PopupMenuBuilder;
import cz.rentalio.dogtrace.gps.mainui.utils.Utils;
import cz.rentalio.dogtrace.gps.mainui.views.SnackbarBuilder;
import cz.rentalio.dogtrace.gps.mainui.views.SnackbarContentView;
import cz.rentalio.dogtrace.gps.settings.Settings;
import cz.rentalio.dogtrace.gps.settings.model.device.DeviceSettings;
import cz.rentalio.dogtrace.gps.settings.model.device.HunterSettings;
import cz.rentalio.dogtrace.gps.settings.ui.device.dialogs.QuestionDialog;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;

public class DeviceListActivity extends AppCompatActivity implements BluetoothDataUpdate {

    /**
     * The adapter is given this exact list in onCreate, so reloadList clears and refills it in
     * place instead of replacing it; a new list would leave the adapter showing stale rows.
     */
    private ArrayList<Collar> list = new ArrayList<>();
    @BindView(R.id.animal_id)
    TextView animalId;
    @BindView(R.id.animal_icon)
    ImageView animalIcon;
    @BindView(R.id.animal_edit_name)
    TextView animalEditName;
    @BindView(R.id.update_text)
    TextView updateText;
    @BindView(R.id.animal_switch)
    CheckBox animalSwitch;
    /**
     * Reassigned on every reloadHunterUI from the editable hunter settings.
     */
    private HunterSettings hunter;
    @BindView(R.id.single_line)
    LinearLayout singleLine;
    @BindView(R.id.id_background)
    LinearLayout animalColor;
    private EditDeviceAdapter adapter;
    @BindView(R.id.snackbar_content)
    SnackbarContentView snackbarContent;
    /**
     * Null until the first refreshUI; reloadHunterUI dereferences it, so reloadHunterUI must not
     * run before refreshUI has set this.
     */
    private DevicesManager devicesManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_devices_list);

        ButterKnife.bind(this);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.settings_devices_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        new Utils.Activity(this).setLightStatusBarColor(Color.parseColor("#EEEEEE"), findViewById(R.id.parent_view));

        // Removed again in onDestroy. onCollarsUpdated posts its view changes to the main looper
        // rather than touching views directly.
        BluetoothInputManager.getListeners().add(this);

        // The adapter gets the `list` field itself plus the empty-state text view; later changes
        // reach it through reloadList and notifyDataSetChanged.
        adapter = new EditDeviceAdapter(getApplicationContext(), this, findViewById(R.id.empty_text), list);
    }

    @Override
    protected void onDestroy() {
        BluetoothInputManager.getListeners().remove(this);
        super.onDestroy();
    }

    /**
     * Channel 1 maps to "A" and any other value to "B". When BluetoothInputManager.containsX20()
     * is true, only an error snackbar is shown. Otherwise a confirmation dialog opens; cancelling
     * does nothing, and confirming writes the CHANNEL_SWITCH command with the number, shows a
     * loading snackbar and stores the letter as the last requested channel.
     */
    private void switchChannel(int channel) {
        if (BluetoothInputManager.containsX20()) {
            SnackbarManager.show(new SnackbarBuilder(
                    getString(R.string.devicelist_channel_switch_error)
            ));
        } else {
            QuestionDialog.create(this, MessageFormat.format(
                    getString(R.string.settings_device_channel_switch_title),
                    channel == 1 ? "A" : "B")
            ).setNegativeListener(getString(R.string.settings_device_channel_switch_cancel), null)
            .setPositiveListener(
                    getString(R.string.settings_device_channel_switch_switch),
                    (dialog, which) -> {
                        SettingsSync.writeCommand(SettingsSync.Command.CHANNEL_SWITCH, channel);
                        SnackbarManager.show(new SnackbarBuilder(
                                getString(R.string.settings_device_channel_switching)
                        ).asLoading());
                        Settings.get().setLastRequestedChannel(channel == 1 ? "A" : "B");
                    }
            ).setDescription(getString(R.string.settings_device_channel_warn))
            .show();
        }
    }

    /**
     * Fills the top row from DevicesManager.getHunterEdit: clears the id text, shows the hunter's
     * name, tints the background with the hunter colour, sets the person icon with 3 dp padding
     * and hides the checkbox and update text.
     */
    public void reloadHunterUI() {
        hunter = devicesManager.getHunterEdit();
        animalId.setText("");
        animalEditName.setText(hunter.getName());
        // setBackgroundTintList exists only from API 21, so older devices keep the untinted
        // background.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            animalColor.setBackgroundTintList(ColorStateList.valueOf(hunter.getColor()));
        }
        animalIcon.setImageResource(R.drawable.ic_person);
        final int padding = Utils.UI.dp(3f);
        animalIcon.setPadding(padding,padding,padding,padding);

        animalSwitch.setVisibility(View.GONE);
        updateText.setVisibility(View.GONE);
    }

    public void showDialog(DeviceSettings device, Integer firstCollarId) {
        // A null collar id is passed on as 0.
        EditDeviceActivity.start(this, device.getDeviceId(), firstCollarId == null ? 0 : firstCollarId);
    }

    @Override
    public boolean onSupportNavigateUp() {
        this.onBackPressed();
        return true;
    }

    /**
     * Replaces the shown collars with `connected`, ordered by id ascending; for example ids 7, 3,
     * 5 become 3, 5, 7. The channel icon and text on the top row are shown only when
     * Settings.handVersion is 3 or more; with version 2 both are hidden.
     */
    protected void reloadList(ArrayList<Collar> connected) {
        this.list.clear();
        // This sorts the caller's list in place; both callers pass a fresh copy, so
        // BluetoothInputManager's own collection keeps its order.
        Collections.sort(connected, (o1, o2) -> (int) (o1.getId() - o2.getId()));
        this.list.addAll(connected);
        adapter.notifyDataSetChanged();

        if (Settings.handVersion < 3) {
            singleLine.findViewById(R.id.channel_icon).setVisibility(View.GONE);
            singleLine.findViewById(R.id.channel_text).setVisibility(View.GONE);
        } else {
            singleLine.findViewById(R.id.channel_icon).setVisibility(View.VISIBLE);
            singleLine.findViewById(R.id.channel_text).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so listeners and list contents are rebuilt each time the screen
        // returns to the foreground.
        refreshUI();
        AlertManager.registerReceiver();
    }

    /**
     * Fetches the application-wide DevicesManager first, because reloadHunterUI needs it. It then
     * attaches the adapter and fills the hunter row. The edit icon and the whole row open the
     * editor with device id -4 and no collar. The channel icon opens a popup whose items call
     * switchChannel with 1 or 2. Finally it reloads the list from a copy of the current collars
     * and fills the hunter row again.
     */
    public void refreshUI() {
        devicesManager = DevicesManager.instance(this);

        ListView listView = findViewById(R.id.listview_edit_animals);
        listView.setAdapter(adapter);

        //first control line
        reloadHunterUI();

        singleLine.findViewById(R.id.alerts_icon).setVisibility(View.GONE);
        {
            // Resolves the theme's borderless ripple attribute to a drawable resource id for the
            // icon background.
            TypedValue outValue = new TypedValue();
            getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true);

            singleLine.findViewById(R.id.edit_icon).setBackgroundResource(outValue.resourceId);

            singleLine.findViewById(R.id.edit_icon).setOnClickListener((View v) -> {
                DeviceSettings deviceSettings = new DeviceSettings();
                deviceSettings.setDeviceId(-4);

                showDialog(deviceSettings, null);
            });
        }

        // The channel label is read from the stored hunter settings (getLastChannel), not from the
        // `hunter` field.
        HunterSettings data = Settings.get().getHunter();
        ((TextView) singleLine.findViewById(R.id.channel_text)).setText(data.getLastChannel());

        {
            TypedValue outValue = new TypedValue();
            getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true);

            singleLine.findViewById(R.id.channel_icon).setBackgroundResource(outValue.resourceId);

            singleLine.findViewById(R.id.channel_icon).setOnClickListener((View v) -> {
                //show channel swapper
                new PopupMenuBuilder(this, singleLine.findViewById(R.id.channel_icon))
                        .addItem(getString(R.string.settings_device_channel_switch_toa), () -> switchChannel(1))
                        .addItem(getString(R.string.settings_device_channel_switch_tob), () -> switchChannel(2))
                        .build()
                        .show();
            });
        }

        singleLine.setOnClickListener((View v) -> {
            DeviceSettings deviceSettings = new DeviceSettings();
            deviceSettings.setDeviceId(-4);

            showDialog(deviceSettings, null);
        });

        // A copy is passed so the sort inside reloadList does not reorder BluetoothInputManager's
        // collection.
        reloadList(new ArrayList<>(BluetoothInputManager.getCollarsList()));


        reloadHunterUI();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AlertManager.unregisterReceiver();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any items, so the toolbar gets no menu entries.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.home:
                this.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Single-device updates and clears are ignored here; only onCollarsUpdated refreshes this
     * screen.
     */
    @Override
    public void onHandUpdated(Hand hand) {
    }

    @Override
    public void onCollarUpdated(Collar collar) {

    }

    @Override
    public void onCollarsUpdated(ArrayList<Collar> collars) {
        // View updates must run on the main thread, so the refresh is posted to the main looper.
        Handler mainHandler = new Handler(Looper.getMainLooper());

        mainHandler.post(() -> {
            // Copies the collection before reloadList sorts it, and refreshes the channel label so
            // a stored channel change appears.
            reloadList(new ArrayList<>(collars));

            HunterSettings data = Settings.get().getHunter();
            ((TextView) singleLine.findViewById(R.id.channel_text)).setText(data.getLastChannel());
        });
    }

    @Override
    public void onCollarsCleared() {

    }

}
