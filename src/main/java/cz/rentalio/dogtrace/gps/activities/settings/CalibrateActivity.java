/*
 * Shows how accurate the magnetic-field sensor currently is and guides the user to calibrate it. A
 * sensor listener is registered in onResume and removed in onPause; only its accuracy callback is
 * used, and each change passes through updateUI. updateUI recolors the status text and swaps the
 * back and done buttons. A stored preference flag decides whether the calibration instructions are
 * shown or replaced by a warning.
 */
package cz.rentalio.dogtrace.gps.activities.settings;

import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.utils.ActivityUtils;

public class CalibrateActivity extends AppCompatActivity {

    public SensorManager mSensorManager;

    /**
     * Sensor readings are ignored; only accuracy changes drive the screen.
     */
    private final SensorEventListener mSensorListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {

        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            updateUI(accuracy);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_calibrate);

        // When the stored flag is false or absent, the instruction image and layout are hidden and
        // the info text becomes the warning shown for devices without a compass.
        if (!getSharedPreferences("sensors", MODE_PRIVATE).getBoolean("magnetic", false)) {
            findViewById(R.id.calibrate_info_image).setVisibility(View.GONE);
            findViewById(R.id.calibrate_info_layout).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.calibrate_info_text)).setText(getString(R.string.settings_compass_withoutcompass_warning));
        }

        super.onPostCreate(savedInstanceState);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.settings_compass_title);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        new ActivityUtils(this).setLightStatusBarColor(Color.parseColor("#E0E0E0"), findViewById(R.id.parent_view));

        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        };

        // Both buttons close the screen the same way; updateUI decides which one is visible.
        findViewById(R.id.calibrate_back_button).setOnClickListener(onClick);
        findViewById(R.id.calibrate_done_button).setOnClickListener(onClick);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is registered in every onResume and removed in onPause, so the sensor is
        // not read while the screen is in the background.
        mSensorManager = (SensorManager) getApplicationContext()
                .getSystemService(SENSOR_SERVICE);
        mSensorManager.registerListener(mSensorListener,
                mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onPause() {
        mSensorManager.unregisterListener(mSensorListener);
        super.onPause();
    }

    /**
     * Only high accuracy counts as done. For example, an accuracy change to medium gives yellow
     * text and keeps the back button, while high gives green text and swaps in the done button.
     * Unreliable, low and unrecognised values all show red.
     */
    private void updateUI(int accuracy) {
        TextView tv = findViewById(R.id.calibration_status_text);
        Button back = findViewById(R.id.calibrate_back_button);
        Button done = findViewById(R.id.calibrate_done_button);

        switch (accuracy) {
            case SensorManager.SENSOR_STATUS_ACCURACY_LOW:
                tv.setText(R.string.settings_compass_accuracy_low);
                tv.setTextColor(Color.parseColor("#c41300")); // red
                break;
            case SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM:
                tv.setText(R.string.settings_compass_accuracy_medium);
                tv.setTextColor(Color.parseColor("#d68e00")); // yellow
                break;
            case SensorManager.SENSOR_STATUS_ACCURACY_HIGH:
                tv.setText(R.string.settings_compass_accuracy_high);
                tv.setTextColor(Color.parseColor("#2e8400")); // green
                break;
            case SensorManager.SENSOR_STATUS_UNRELIABLE:
                tv.setText(R.string.settings_compass_accuracy_unreliable);
                tv.setTextColor(Color.parseColor("#c41300")); // red
                break;
            default:
                tv.setText(R.string.settings_compass_accuracy_unknown);
                tv.setTextColor(Color.parseColor("#c41300")); // red
        }

        if (accuracy == SensorManager.SENSOR_STATUS_ACCURACY_HIGH) {
            back.setVisibility(View.GONE);
            done.setVisibility(View.VISIBLE);
        } else {
            back.setVisibility(View.VISIBLE);
            done.setVisibility(View.GONE);
        }
    }

}
