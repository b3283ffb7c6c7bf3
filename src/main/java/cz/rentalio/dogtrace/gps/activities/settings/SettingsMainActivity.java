/*
 * Drives the main settings screen: it shows the Bluetooth link, the downloaded maps, compass
 * calibration, units and display mode, and opens a separate screen for each setting. Live status
 * comes from two listeners that are attached in onResume and detached in onPause. One is a
 * magnetic field sensor listener whose accuracy reports update the calibration row, and the other
 * is a ConnectionManager listener that refreshes the Bluetooth row. Units, display mode and
 * mobile-data download are stored in the default SharedPreferences, and each dialog writes its key
 * and then redraws through updateUnitsUI or updateDisplayUI, which read the stored value back. The
 * devices button is dimmed, and its screen refused, while the Recorder is running.
 */
package cz.rentalio.dogtrace.gps.activities.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.bluetooth.ConnectionManager;
import cz.rentalio.dogtrace.gps.map_download.MapDownloadManager;
import cz.rentalio.dogtrace.gps.recorder.Recorder;
import cz.rentalio.dogtrace.gps.utils.ActivityUtils;

import java.util.List;

public class SettingsMainActivity extends AppCompatActivity implements ConnectionManager.ConnectionChange {

    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.parent_view) LinearLayout parentView;

    @BindView(R.id.bluetooth_text) TextView bluetoothText;
    @BindView(R.id.bluetooth_icon) ImageView bluetoothIcon;
    @BindView(R.id.bluetooth_button) LinearLayout bluetoothButton;

    @BindView(R.id.mobile_data_download_button) LinearLayout mobileDataDownloadButton;

    @BindView(R.id.map_download_button) LinearLayout mapDownloadButton;
    @BindView(R.id.map_text) TextView mapText;

    @BindView(R.id.mobileDataSwitch) Switch mobileDataSwitch;

    @BindView(R.id.display_mode_button) LinearLayout displayModeButton;
    @BindView(R.id.display_text) TextView displayText;

    @BindView(R.id.calibration_text) TextView calibrationText;
    @BindView(R.id.calibration_icon) ImageView calibrationIcon;
    @BindView(R.id.calibrate_button) LinearLayout calibrateButton;

    @BindView(R.id.units_text) TextView unitsText;
    @BindView(R.id.units_button) LinearLayout unitsButton;

    @BindView(R.id.devices_button) LinearLayout devicesButton;

    @BindView(R.id.markers_button) LinearLayout markersButton;

    /**
     * Obtained in onResume; onPause uses it to remove this activity as a listener.
     */
    private ConnectionManager connectionManager;
    private SharedPreferences defaultSharedPreferences;


    /**
     * Its running state decides whether the devices screen may be opened.
     */
    private Recorder recorder;
    /**
     * Fetched again on every onResume, and used by onPause to unregister the same listener object.
     */
    public SensorManager mSensorManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        ButterKnife.bind(this);

        // These default preferences hold the settings this screen edits: on_data_download,
        // prefered_units and prefered_display_mode.
        defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.settings_main_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        new ActivityUtils(this).setLightStatusBarColor(Color.parseColor("#E0E0E0"), parentView);

        recorder = Recorder.instance(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        mSensorManager= (SensorManager) getApplicationContext().getSystemService(SENSOR_SERVICE);
        mSensorManager.registerListener(mSensorListener,
                mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_NORMAL);

        connectionManager = ConnectionManager.instance(this);
        // The listener is registered before the current state is drawn once, so later changes
        // arrive through onConnectionChanged.
        connectionManager.addListener(this);
        updateBluetoothUI(ConnectionManager.instance(this).getState());
        updateMapUI(MapDownloadManager.instance(this).getSaved());

        // A missing value reads as false, and each toggle writes the new state straight back under
        // the same key.
        mobileDataSwitch.setChecked(defaultSharedPreferences.getBoolean("on_data_download", false));
        mobileDataSwitch.setOnCheckedChangeListener((compoundButton, b) ->
                defaultSharedPreferences.edit().putBoolean("on_data_download", b).apply());

        updateUnitsUI();
        updateDisplayUI();

        // The alpha only signals the lock, and onDevicesButtonClicked enforces it.
        devicesButton.setAlpha(recorder.isRunning() ? 0.4f : 1.0f);
    }

    public void showUnitsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.settings_main_units_title);
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, R.layout.select_dialog_singlechoice);
        arrayAdapter.add(getString(R.string.settings_main_units_metric));
        arrayAdapter.add(getString(R.string.settings_main_units_imperial));

        builder.setNegativeButton(
                R.string.settings_main_units_cancel,
                (dialog, which) -> dialog.dismiss());

        // The checked item is 1 only when the stored value is imperial, and any other value,
        // including none, shows metric as item 0. Picking an item writes metric or imperial,
        // closes the dialog and refreshes the row text.
        builder.setSingleChoiceItems(arrayAdapter,
                defaultSharedPreferences.getString("prefered_units", "metric").equals("imperial") ? 1 : 0,
                (dialog, which) -> {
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

    public void showDisplayDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.settings_main_lock_title);
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, R.layout.select_dialog_singlechoice);
        arrayAdapter.add(getString(R.string.settings_main_lock_default));
        arrayAdapter.add(getString(R.string.settings_main_lock_phone));

        builder.setNegativeButton(
                R.string.settings_main_lock_cancel,
                (dialog, which) -> dialog.dismiss());

        // Same scheme as units: a stored phone_default selects item 1, and any other value selects
        // item 0, which is saved as keep_on.
        builder.setSingleChoiceItems(arrayAdapter,
                defaultSharedPreferences.getString("prefered_display_mode", "keep_on").equals("phone_default") ? 1 : 0,
                (dialog, which) -> {
                    switch (which) {
                        case 0:
                            defaultSharedPreferences.edit().putString("prefered_display_mode", "keep_on").apply();
                            break;
                        case 1:
                            defaultSharedPreferences.edit().putString("prefered_display_mode", "phone_default").apply();
                            break;
                    }

                    dialog.dismiss();
                    updateDisplayUI();
                });
        builder.show();
    }

    public void updateUnitsUI() {
        // Any value other than imperial, including a missing one, is shown as metric, which
        // matches the dialog's default.
        if (defaultSharedPreferences.getString("prefered_units", "metric").equals("imperial"))
        unitsText.setText(R.string.settings_main_units_imperial);
        else
            unitsText.setText(R.string.settings_main_units_metric);
    }

    public void updateDisplayUI() {
        // Only phone_default shows the phone text, and every other value shows the keep-on
        // default.
        if (defaultSharedPreferences.getString("prefered_display_mode", "keep_on").equals("phone_default"))
            displayText.setText(R.string.settings_main_lock_phone);
        else
            displayText.setText(R.string.settings_main_lock_default);
    }

    @Override
    protected void onPause() {
        // Unregistering here pairs with the registrations in onResume, so both listeners are
        // active only while the screen is in the foreground.
        mSensorManager.unregisterListener(mSensorListener);
        connectionManager.removeListener(this);
        super.onPause();
    }

    @OnClick(R.id.mobile_data_download_button)
    public void onMobileDataDownloadButtonClicked() {
        // The whole row toggles the switch, and the switch's own listener then saves the new
        // value.
        mobileDataSwitch.setChecked(!mobileDataSwitch.isChecked());
    }

    @OnClick(R.id.units_button)
    public void onUnitsButtonClicked() {
        showUnitsDialog();
    }

    @OnClick(R.id.display_mode_button)
    public void onDisplayModeButtonClicked() {
        showDisplayDialog();
    }

    @OnClick(R.id.calibrate_button)
    public void onCalibrateButtonClicked() {
        startActivity(new Intent(this, CalibrateActivity.class));
    }

    @OnClick(R.id.bluetooth_button)
    public void onBluetoothButtonClicked() {
        startActivity(new Intent(this, BluetoothSettingsActivity.class));
    }

    @OnClick(R.id.markers_button)
    public void onMarkersButtonClicked() {
        startActivity(new Intent(this, SettingsMarkerActivity.class));
    }

    @OnClick(R.id.map_download_button)
    public void onMapDownloadButtonClicked() {
        startActivity(new Intent(this, AvailableMapsListActivity.class));
    }

    @OnClick(R.id.devices_button)
    public void onDevicesButtonClicked() {
        // While recording, editing the animals is refused with a short toast instead of opening
        // the editor.
        if (recorder.isRunning())
            Toast.makeText(getApplicationContext(), R.string.recorder_error_change_settings, Toast.LENGTH_SHORT).show();
        else
            startActivity(new Intent(this, EditAnimalsActivity.class));
    }


    /**
     * Maps a SensorManager accuracy constant to text and icon: high and medium get check icons,
     * while low, unreliable and any other value, such as SENSOR_STATUS_NO_CONTACT, get the close
     * icon.
     */
    private void updateCalibrateUI(int accuracy) {
        switch(accuracy) {
            case SensorManager.SENSOR_STATUS_ACCURACY_HIGH:
                calibrationText.setText(R.string.settings_compass_accuracy_high_long);
                calibrationIcon.setImageResource(R.drawable.ic_check_circle_outline);
                break;
            case SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM:
                calibrationText.setText(R.string.settings_compass_accuracy_medium_long);
                calibrationIcon.setImageResource(R.drawable.ic_check_circle_outline_medium);
                break;
            case SensorManager.SENSOR_STATUS_ACCURACY_LOW:
                calibrationText.setText(R.string.settings_compass_accuracy_low_long);
                calibrationIcon.setImageResource(R.drawable.ic_close_circle_outline);
                break;
            case SensorManager.SENSOR_STATUS_UNRELIABLE:
                calibrationText.setText(R.string.settings_compass_accuracy_unreliable_long);
                calibrationIcon.setImageResource(R.drawable.ic_close_circle_outline);
                break;
            default:
                calibrationText.setText(R.string.settings_compass_accuracy_unknown_long);
                calibrationIcon.setImageResource(R.drawable.ic_close_circle_outline);
                break;
        }


    }

    private void updateBluetoothUI(ConnectionManager.ConnectionState state) {
        // Only codes 2 and 0 are handled specially; in state 0 the service flag separates a
        // stopped link from one still searching for the named device, and any other code shows the
        // error text.
        switch(state.getState()) {
            // connected
            case 2:
                bluetoothText.setText(String.format(getString(R.string.settings_main_bluetooth_connectedto), state.getDeviceName()));
                bluetoothIcon.setImageResource(R.drawable.ic_check_circle_outline);
                break;
            // disconnected, possibly still searching
            case 0:
                if (!state.isServiceRunning()) {
                    bluetoothText.setText(R.string.bluetooth_device_disconnected);
                    bluetoothIcon.setImageResource(R.drawable.ic_close_circle_outline);
                } else {
                    bluetoothText.setText(String.format("Hledání %s", state.getDeviceName()));
                    bluetoothIcon.setImageResource(R.drawable.ic_check_circle_outline_medium);
                }
                break;
            default:
                bluetoothText.setText(R.string.settings_main_bluetooth_error);
                bluetoothIcon.setImageResource(R.drawable.ic_close_circle_outline);
                break;
        }
    }

    private void updateMapUI(List<String> maps) {
        try {
            // world.map is dropped before the list is shown, and the catch keeps the screen
            // working if the list cannot be changed.
            maps.remove("world.map");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With no other maps, the summary line is hidden entirely.
        if (maps.size() == 0) {
            mapText.setVisibility(View.GONE);
        }
        else {
            mapText.setVisibility(View.VISIBLE);

            StringBuilder builder = new StringBuilder();
            builder.append(getString(R.string.settings_main_maps_downloadedtitle)).append(" ");
            for (String map : maps) {
                // Each name loses .map, turns dashes into spaces and gets a capital first letter,
                // so alps-east.map becomes Alps east.
                String mapName = map.replace(".map", "").replace("-", " ");
                builder.append(String.format("%s%s", mapName.substring(0, 1).toUpperCase(), mapName.substring(1, mapName.length())));
                // A comma follows every name except the one at the last index, so a.map and b.map
                // give A, B after the title.
                if (maps.indexOf(map) != maps.size() - 1) builder.append(", ");
            }
            mapText.setText(builder.toString());
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like Back and closes this screen.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Only onAccuracyChanged does any work, and the sensor readings themselves are not used on
     * this screen.
     */
    private final SensorEventListener mSensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {
            updateCalibrateUI(i);
        }
    };

    @Override
    public void onConnectionChanged(ConnectionManager.ConnectionState state) {
        // Views are touched only through runOnUiThread, so this callback can arrive on any thread.
        runOnUiThread(() -> updateBluetoothUI(state));
    }

    @Override
    public void onBondingChanged(int newState) {

    }
}
