/*
 * Compass settings screen: onCreate fills each bound control from settings().getCompass() and
 * attaches listeners that write changes back and save them. The car-mode row opens a ChoiceDialog
 * over three provider modes, but only when the device has a compass. From onResume to onPause a
 * magnetic-field sensor listener records each accuracy change in the shared compass settings and
 * shows it on the calibrate row. refreshUI shows or hides the advanced group according to compass
 * visibility; it runs once at the end of onCreate and again whenever the visibility switch
 * changes.
 */
package cz.rentalio.dogtrace.gps.settings.ui;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;

import butterknife.BindView;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.alerts.toasts.AppToast;
import cz.rentalio.dogtrace.gps.mainui.utils.Highlight;
import cz.rentalio.dogtrace.gps.mainui.utils.TransitionHelper;
import cz.rentalio.dogtrace.gps.settings.Settings;
import cz.rentalio.dogtrace.gps.settings.model.CompassSettings;
import cz.rentalio.dogtrace.gps.settings.ui.base.SettingsBaseActivity;
import cz.rentalio.dogtrace.gps.settings.ui.device.dialogs.ChoiceDialog;
import cz.rentalio.dogtrace.gps.settings.views.SettingsButton;
import cz.rentalio.dogtrace.gps.settings.views.SettingsCheckbox;
import cz.rentalio.dogtrace.gps.settings.views.SettingsSeekbar;
import cz.rentalio.dogtrace.gps.settings.views.SettingsSwitch;

import java.util.LinkedHashMap;

public class SettingsCompassActivity extends SettingsBaseActivity {

    /**
     * Boolean intent extra; when true, onCreate attaches a Highlight to the scroll view that
     * targets the car-mode row.
     */
    public static final String HIGHLIGHT_CARMODE = "highlight_carmode";

    @BindView(R.id.size_seekbar)
    SettingsSeekbar sizeSeekbar;

    @BindView(R.id.visiblity_swtich)
    SettingsSwitch visibilitySwitch;

    @BindView(R.id.distance_checkbox)
    SettingsCheckbox distanceCheckbox;

    @BindView(R.id.advanced_group)
    ViewGroup advancedGroup;

    @BindView(R.id.car_mode)
    SettingsButton carMode;

    @BindView(R.id.calibrate)
    SettingsButton calibrate;

    @BindView(R.id.scrollview)
    ScrollView scrollview;

    @Override
    protected int getLayout() {
        return R.layout.activity_settings_compass;
    }

    @Override
    protected int getSettingsTitleResource() {
        return R.string.settings_compassview_title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra defaults to false, so by default no highlight is set up.
        if (getIntent().getBooleanExtra(HIGHLIGHT_CARMODE, false)) {
            Highlight highlight = new Highlight(scrollview);
            highlight.listenToScroll(carMode, carMode);
        }

        // The seekbar holds the stored size minus 50, and onProgressChanged adds 50 back; for
        // example, a stored size of 80 shows as progress 30, and progress 0 stores size 50.
        sizeSeekbar.setValue(settings().getCompass().getSize() - 50);
        sizeSeekbar.setValueChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each progress step only updates the in-memory size; the save waits for
                // onStopTrackingTouch, so a drag is persisted once, when the finger lifts.
                settings().getCompass().setSize(progress + 50);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                settings().save(getApplicationContext());
            }
        });
        visibilitySwitch.setValue(settings().getCompass().isCompassVisible());
        visibilitySwitch.setCheckedListener((button, isChecked) -> {
            settings().getCompass().setCompassVisible(isChecked);
            settings().save(SettingsCompassActivity.this);
            // Re-runs refreshUI so the advanced group appears or disappears together with the
            // switch.
            refreshUI();
        });
        distanceCheckbox.setValue(settings().getCompass().isDistanceVisible());
        distanceCheckbox.setCheckedListener((button, isChecked) -> {
            settings().getCompass().setDistanceVisible(isChecked);
            settings().save(SettingsCompassActivity.this);
        });
        calibrate.setOnClickListener((view) -> startActivity(new Intent(SettingsCompassActivity.this, CalibrateActivity.class)));

        //region CAR MODE

        LinkedHashMap<Integer, String> values = new LinkedHashMap<>();
        // Keys 0 to 2 are the mode values handed to setMode; LinkedHashMap keeps this insertion
        // order for the dialog's list.
        values.put(0, getString(R.string.settings_compass_provider_0));
        values.put(1, getString(R.string.settings_compass_provider_1));
        values.put(2, getString(R.string.settings_compass_provider_2));

        // The label is looked up by the mode getMode returns; a mode outside 0 to 2 would give a
        // null label.
        carMode.setValue(values.get(settings().getCompass().getMode(this)));
        // The selected key is cast back to Integer and stored; the label is then read through
        // getMode(this) again, so the row shows whatever mode getMode reports after the change.
        ChoiceDialog choiceDialog = new ChoiceDialog<>(this, getString(R.string.settings_compass_provider_title), values, o -> {
            settings().getCompass().setMode((Integer) o);
            carMode.setValue(values.get((settings().getCompass().getMode(this))));
        });

        carMode.setOnClickListener(v -> {
            // On a device without a compass, a toast is shown and the dialog never opens.
            if (!CompassSettings.hasCompass(this)) {
                AppToast.show(this, getString(R.string.settings_compass_provider_error));
            } else {
                // Opens the dialog with the current mode preselected.
                choiceDialog.show(settings().getCompass().getMode(this));
            }
        });

        carMode.setVisibility(View.VISIBLE);

        //endregion

        refreshUI();
    }

    //region CALIBRATE

    private final SensorEventListener mSensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent se) {
            //Nothing to do here.
        }

        // Only accuracy matters here; sensor readings themselves are ignored in onSensorChanged.
        @Override
        public void onAccuracyChanged(
            Sensor sensor,
            int accuracy) {
            // Writes to the global Settings.get() instance, the same store that the main settings
            // screen's listener updates.
            Settings.get().getCompass().updateAccuracy(accuracy);
            updateCalibrateUI(accuracy);
        }
    };

    /**
     * Maps a SensorManager accuracy constant to a text and an icon on the calibrate row: HIGH and
     * MEDIUM get check icons, while LOW, UNRELIABLE and any other value get the close icon.
     */
    private void updateCalibrateUI(int accuracy) {
        switch (accuracy) {
            case SensorManager.SENSOR_STATUS_ACCURACY_HIGH:
                calibrate.setValue(getString(R.string.settings_compass_accuracy_high_long));
                calibrate.setValueIcon(getResources().getDrawable(R.drawable.ic_check_circle_outline));
                break;
            case SensorManager.SENSOR_STATUS_ACCURACY_LOW:
                calibrate.setValue(getString(R.string.settings_compass_accuracy_low_long));
                calibrate.setValueIcon(getResources().getDrawable(R.drawable.ic_close_circle_outline));
                break;
            case SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM:
                calibrate.setValue(getString(R.string.settings_compass_accuracy_medium_long));
                calibrate.setValueIcon(getResources().getDrawable(R.drawable.ic_check_circle_outline_medium));
                break;
            case SensorManager.SENSOR_STATUS_UNRELIABLE:
                calibrate.setValue(getString(R.string.settings_compass_accuracy_unreliable_long));
                calibrate.setValueIcon(getResources().getDrawable(R.drawable.ic_close_circle_outline));
                break;
            // Covers every value not matched above, shown as unknown accuracy.
            default:
                calibrate.setValue(getString(R.string.settings_compass_accuracy_unknown_long));
                calibrate.setValueIcon(getResources().getDrawable(R.drawable.ic_close_circle_outline));
                break;
        }

    }

    //endregion

    private SensorManager sensorManager;

    @Override
    protected void onPause() {
        super.onPause();
        // sensorManager is only assigned in onResume, so this relies on the lifecycle always
        // running onResume before onPause.
        this.sensorManager.unregisterListener(this.mSensorListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.sensorManager = (SensorManager) getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        // Registration is what makes the sensor service deliver accuracy callbacks; the
        // magnetic-field sensor is used because its accuracy is what calibration reflects.
        this.sensorManager.registerListener(this.mSensorListener, this.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_NORMAL);
    }

    private void refreshUI() {
        // Compass visibility alone decides whether the advanced options are shown.
        TransitionHelper.updateVisibility(advancedGroup, settings().getCompass().isCompassVisible());
    }
}
