/*
 * Main settings hub: it shows summary rows for the Bluetooth connection, units, screen lock,
 * compass accuracy, app version and downloaded offline maps, and its @OnClick handlers open the
 * sub-screens. onResume registers two listeners, one for magnetic-sensor accuracy and one for
 * ConnectionManager status, and refreshes every row; onPause removes both listeners. Units are
 * kept in the default SharedPreferences under "prefered_units" as "metric" or "imperial", while
 * the screen-lock choice goes through Settings. Connection callbacks are moved onto the UI thread
 * before they touch views.
 */
package cz.rentalio.dogtrace.gps.settings.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Pair;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.OnClick;

import cz.rentalio.dogtrace.gps.Dogtrace;
import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.bluetooth.ConnectionManager;
import cz.rentalio.dogtrace.gps.bluetooth.device_manager.DeviceListActivity;
import cz.rentalio.dogtrace.gps.bluetooth.ui.BluetoothSettingsActivity;
import cz.rentalio.dogtrace.gps.map.offlinemaps.OfflineMapsManager;
import cz.rentalio.dogtrace.gps.map.offlinemaps.SettingsOfflineMapsActivity;
import cz.rentalio.dogtrace.gps.recording.player.TrackPlayer;
import cz.rentalio.dogtrace.gps.recording.recorder.Recorder;
import cz.rentalio.dogtrace.gps.settings.Settings;
import cz.rentalio.dogtrace.gps.settings.ui.base.SettingsBaseActivity;

import java.text.MessageFormat;

/**
 * It receives ConnectionManager callbacks only while it is in ConnectionManager's listener list,
 * that is between onResume and onPause.
 */
public class SettingsMainActivity extends SettingsBaseActivity implements ConnectionManager.ConnectionChange {

    @BindView(R.id.title)
    View title;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.bluetooth_icon)
    ImageView bluetoothIcon;

    @BindView(R.id.bluetooth_text)
    TextView bluetoothText;

    @BindView(R.id.bluetooth_button)
    LinearLayout bluetoothButton;

    @BindView(R.id.units_button)
    LinearLayout unitsButton;

    @BindView(R.id.units_text)
    TextView unitsText;

    @BindView(R.id.display_text)
    TextView displayText;

    @BindView(R.id.calibration_text)
    TextView calibrationText;

    @BindView(R.id.display_mode_button)
    LinearLayout displayModeButton;

    @BindView(R.id.calibrate_button)
    LinearLayout calibrateButton;

    @BindView(R.id.devices_button)
    LinearLayout devicesButton;

    @BindView(R.id.parent_view)
    LinearLayout parentView;

    @BindView(R.id.version_text)
    TextView versionText;

    @BindView(R.id.offline_map_text)
    TextView mapText;

    @BindView(R.id.map_download_button)
    LinearLayout mapDownloadButton;

    @BindView(R.id.calibration_icon)
    ImageView calibrationIcon;

    @BindView(R.id.markers_button)
    LinearLayout markersButton;

    /**
     * Assigned in onCreate; the units dialog and units row read the "prefered_units" key from it.
     */
    private SharedPreferences defaultSharedPreferences;
    private Recorder recorder;

    @Override
    protected int getLayout() {
        return R.layout.activity_settings;
    }

    @Override
    protected int getSettingsTitleResource() {
        return R.string.settings_main_title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context's default preferences, so every screen reading them sees the
        // same units value.
        defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        recorder = Recorder.Companion.instance(this);
    }

    //region CALIBRATE

    public SensorManager mSensorManager;
    private final SensorEventListener mSensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent se) {
            //Nothing to do here.
        }

        @Override
        public void onAccuracyChanged(
            Sensor sensor,
            int accuracy) {
            // Records the accuracy in the shared compass settings, the same store the compass
            // settings screen updates, and then refreshes the calibration row.
            Settings.get().getCompass().updateAccuracy(accuracy);
            updateCalibrateUI(accuracy);
        }
    };

    //endregion

    @Override
    protected void onResume() {
        super.onResume();

        //NOTE: Compass calibrate
        mSensorManager = (SensorManager) getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        // Re-registered on every resume; once registered, the sensor service reports accuracy
        // changes to the listener.
        mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_NORMAL);
        // Must stay paired with the removal in onPause, or ConnectionManager would keep calling
        // into this activity after it is paused.
        ConnectionManager.INSTANCE.getListeners().add(this);
        // Shows the current status at once instead of waiting for the next connection change.
        updateBluetoothUI(ConnectionManager.INSTANCE.getStatus());
        updateUnitsUI();
        updateDisplayUI();

        // While the track player service runs, the devices row is dimmed to half opacity and
        // disabled; otherwise both are restored, because onResume runs again after each return to
        // this screen.
        if (TrackPlayer.Companion.isServiceRunning()) {
            devicesButton.setAlpha(0.5f);
            devicesButton.setEnabled(false);
        } else {
            devicesButton.setAlpha(1f);
            devicesButton.setEnabled(true);
        }

        Pair version = Dogtrace.getVersion(this);
        // For example, a version pair of "a" and "b" is shown as "a (b)".
        versionText.setText(MessageFormat.format("{0} ({1})", version.first, version.second));

        String maps = OfflineMapsManager.INSTANCE.getDownloadedMapsAsFormattedString(this);
        // An empty string means no maps are downloaded, and the row is hidden.
        if (maps.isEmpty()) {
            mapText.setVisibility(View.GONE);
        } else {
            mapText.setVisibility(View.VISIBLE);
            mapText.setText(maps);
        }
    }

    /**
     * Single-choice dialog where index 0 means metric and index 1 means imperial; cancel only
     * dismisses it.
     */
    public void showUnitsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.settings_main_units_title);

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(
            this,
            R.layout.select_dialog_singlechoice);
        arrayAdapter.add(getString(R.string.settings_main_units_metric));
        arrayAdapter.add(getString(R.string.settings_main_units_imperial));

        builder.setNegativeButton(
            R.string.settings_main_units_cancel,
            (dialog, which) -> dialog.dismiss());

        // Any stored value other than "imperial", including a missing key, preselects metric.
        int index = defaultSharedPreferences.getString("prefered_units", "metric").equals("imperial") ? 1 : 0;
        // A selection writes its preference with apply, which does not block, then closes the
        // dialog and refreshes the units row.
        builder.setSingleChoiceItems(arrayAdapter, index, (dialog, which) -> {
            switch (which) {
                case 0:
                    defaultSharedPreferences.edit().putString("prefered_units", "metric").apply();
                    break;
                case 1:
                    defaultSharedPreferences.edit().putString("prefered_units", "imperial").apply();
                    break;
            }
            dialog.dismiss();
            updateUnitsUI();
        });

        builder.show();
    }

    /**
     * Single-choice dialog where index 1 enables the screen timeout (phone lock) and index 0
     * disables it.
     */
    public void showDisplayDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.settings_main_lock_title);

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(
            this,
            R.layout.select_dialog_singlechoice);
        arrayAdapter.add(getString(R.string.settings_main_lock_default));
        arrayAdapter.add(getString(R.string.settings_main_lock_phone));

        builder.setNegativeButton(
            R.string.settings_main_lock_cancel,
            (dialog, which) -> dialog.dismiss());

        int index = settings().isScreenTimeout() ? 1 : 0;
        // A selection sets the flag through settings(), closes the dialog and refreshes the
        // display row.
        builder.setSingleChoiceItems(arrayAdapter, index, (dialog, which) -> {
            switch (which) {
                case 0:
                    settings().setScreenTimeout(false);
                    break;
                case 1:
                    settings().setScreenTimeout(true);
                    break;
            }
            dialog.dismiss();
            updateDisplayUI();
        });

        builder.show();
    }

    public void updateUnitsUI() {
        // Uses the same rule as the dialog: only "imperial" shows imperial, and everything else
        // shows metric.
        if (defaultSharedPreferences.getString("prefered_units", "metric").equals("imperial")) {
            unitsText.setText(R.string.settings_main_units_imperial);
        } else {
            unitsText.setText(R.string.settings_main_units_metric);
        }
    }

    public void updateDisplayUI() {
        displayText.setText(settings().isScreenTimeout()
            ? R.string.settings_main_lock_phone
            : R.string.settings_main_lock_default);
    }

    @Override
    protected void onPause() {
        // Both listeners are removed before super.onPause, mirroring their registration in
        // onResume.
        mSensorManager.unregisterListener(mSensorListener);
        ConnectionManager.INSTANCE.getListeners().remove(this);
        super.onPause();
    }

    @OnClick(R.id.units_button)
    public void onUnitsButtonClicked() {
        showUnitsDialog();
    }

    @OnClick(R.id.display_mode_button)
    public void onDisplayModeButtonClicked() {
        showDisplayDialog();
    }

    /**
     * Opens the compass settings screen, which has its own calibrate row and accuracy listener.
     */
    @OnClick(R.id.calibrate_button)
    public void onCalibrateButtonClicked() {
        startActivity(new Intent(SettingsMainActivity.this, SettingsCompassActivity.class));
    }

    @OnClick(R.id.bluetooth_button)
    public void onBluetoothButtonClicked() {
        startActivity(new Intent(SettingsMainActivity.this, BluetoothSettingsActivity.class));
    }

    @OnClick(R.id.markers_button)
    public void onMarkersButtonClicked() {
        startActivity(new Intent(SettingsMainActivity.this, SettingsMarkerActivity.class));
    }

    @OnClick(R.id.offline_maps)
    public void onOfflineMapsClicked() {
        startActivity(new Intent(SettingsMainActivity.this, SettingsOfflineMapsActivity.class));
    }

    @OnClick(R.id.devices_button)
    public void onDevicesButtonClicked() {
        startActivity(new Intent(SettingsMainActivity.this, DeviceListActivity.class));
    }

    @OnClick(R.id.about_button)
    public void onAboutButtonClicked() {
        startActivity(new Intent(SettingsMainActivity.this, SettingsAboutActivity.class));
    }

    @OnClick(R.id.recording_button)
    public void onRecordingButtonClicked() {
        startActivity(new Intent(SettingsMainActivity.this, SettingsRecordingActivity.class));
    }

    //region CALIBRATE

    private void updateCalibrateUI(int accuracy) {
        // Uses the same accuracy-to-text and icon mapping as the compass settings screen, but sets
        // a separate text view and icon view.
        switch (accuracy) {
            case SensorManager.SENSOR_STATUS_ACCURACY_HIGH:
                calibrationText.setText(R.string.settings_compass_accuracy_high_long);
                calibrationIcon.setImageResource(R.drawable.ic_check_circle_outline);
                break;
            case SensorManager.SENSOR_STATUS_ACCURACY_LOW:
                calibrationText.setText(R.string.settings_compass_accuracy_low_long);
                calibrationIcon.setImageResource(R.drawable.ic_close_circle_outline);
                break;
            case SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM:
                calibrationText.setText(R.string.settings_compass_accuracy_medium_long);
                calibrationIcon.setImageResource(R.drawable.ic_check_circle_outline_medium);
                break;
            case SensorManager.SENSOR_STATUS_UNRELIABLE:
                calibrationText.setText(R.string.settings_compass_accuracy_unreliable_long);
                calibrationIcon.setImageResource(R.drawable.ic_close_circle_outline);
                break;
            // Any accuracy value other than the four constants is shown as unknown.
            default:
                calibrationText.setText(R.string.settings_compass_accuracy_unknown_long);
                calibrationIcon.setImageResource(R.drawable.ic_close_circle_outline);
                break;
        }

    }

    //endregion

    private void updateBluetoothUI(ConnectionManager.Status status) {
        // The status object supplies resource IDs for the text, the icon and its tint colour.
        bluetoothText.setText(status.getStatusText());
        bluetoothIcon.setImageResource(status.getStatusIcon());
        // The colour resource is wrapped in a single-colour tint list, so the icon takes the
        // status colour in every state.
        bluetoothIcon.setImageTintList(ColorStateList.valueOf(getResources().getColor(status.getStatusColor())));
    }

    @Override
    public boolean onSupportNavigateUp() {
        //noinspection deprecation
        onBackPressed();
        // Back navigation closes the screen first; super's result is still returned to the
        // toolbar.
        return super.onSupportNavigateUp();
    }

    /**
     * Bonding changes do not affect this screen.
     */
    @Override
    public void onBondingChanged(int bond) {
        // intentionally empty
    }

    @Override
    public void onConnectionChanged(ConnectionManager.Status status) {
        // The view update is posted with runOnUiThread so it runs on the main thread, whatever
        // thread ConnectionManager calls from.
        runOnUiThread(() -> updateBluetoothUI(status));
    }
}
