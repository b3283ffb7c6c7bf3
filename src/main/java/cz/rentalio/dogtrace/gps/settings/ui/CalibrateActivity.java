/*
 * Screen that guides compass calibration by showing the magnetic field sensor's accuracy. onResume
 * registers a listener for that sensor and onPause removes it, so the screen listens only while it
 * is in the foreground. Each accuracy change is first written to the shared compass settings, then
 * drawn as a colored status text. The done button replaces the back button only at high accuracy.
 * When SensorsAvailability reports no magnetic sensor, the instructions are hidden and a warning
 * text is shown instead.
 */
package cz.rentalio.dogtrace.gps.settings.ui;

import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.mainui.utils.Utils;
import cz.rentalio.dogtrace.gps.settings.SensorsAvailability;
import cz.rentalio.dogtrace.gps.settings.Settings;

public class CalibrateActivity extends AppCompatActivity {
    /**
     * Set in onResume and read in onPause, which the activity lifecycle always runs after
     * onResume.
     */
    public SensorManager mSensorManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calibrate);
        //set warning
        if (!SensorsAvailability.getMagnetic()) {
            // Hides the calibration illustration and instructions because there is no sensor to
            // calibrate; the info text view stays to carry the warning.
            findViewById(R.id.calibrate_info_image).setVisibility(View.GONE);
            findViewById(R.id.calibrate_info_layout).setVisibility(View.GONE);
            TextView infotext = (TextView) findViewById(R.id.calibrate_info_text);
            infotext.setText(getString(R.string.settings_compass_withoutcompass_warning));
        }

        super.onPostCreate(savedInstanceState);

        //volba custom toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Must come before the getSupportActionBar calls below, which would otherwise have no
        // action bar to configure.
        setSupportActionBar(toolbar);

        //ziskat appcompat
        getSupportActionBar().setTitle(R.string.settings_main_calibrate);
        // Shows the up arrow; pressing it leads to onSupportNavigateUp.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        new Utils.Activity(this).setLightStatusBarColor(Color.parseColor("#EEEEEE"),
                findViewById(R.id.parent_view));

        // Back and done leave the screen the same way; updateUI only decides which of the two is
        // visible.
        findViewById(R.id.calibrate_back_button).setOnClickListener(view -> onBackPressed());
        findViewById(R.id.calibrate_done_button).setOnClickListener(view -> onBackPressed());
    }


    @Override
    public boolean onSupportNavigateUp() {
        //při kliknutí na zpátky...
        onBackPressed();
        // Returning true reports the up navigation as handled.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        //android comm
        Context context = getApplicationContext();

        //zapnout senzor magnetického pole
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // The default rate is enough because only accuracy changes are used. No Handler is passed,
        // so callbacks arrive on the main thread, which updateUI needs in order to touch views.
        mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(
                        Sensor.TYPE_MAGNETIC_FIELD),
                SensorManager.SENSOR_DELAY_NORMAL);

    }

    @Override
    protected void onPause() {
        //vypnout komunikaci
        mSensorManager.unregisterListener(mSensorListener);
        // Pairs with the registration in onResume, so each foreground period holds one
        // registration and callbacks stop once the screen is paused.
        super.onPause();
    }

    //sleduje přesnost senzoru magnetického pole
    private SensorEventListener mSensorListener = new SensorEventListener() {

        // Stores the accuracy in the shared compass settings before redrawing, so the settings are
        // updated even though the UI work comes second.
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            Settings.get().getCompass().updateAccuracy(accuracy);
            updateUI(accuracy);
        }

        // Sensor readings are ignored; calibration feedback relies on accuracy alone.
        public void onSensorChanged(SensorEvent event) {
        }

    };

    /**
     * Maps the accuracy constant to a status text and color, then switches the buttons. For
     * example, MEDIUM shows the medium text in its own color and keeps the back button visible.
     */
    private void updateUI(int accuracy) {
        TextView status = (TextView) findViewById(R.id.calibration_status_text);
        Button backButton = (Button) findViewById(R.id.calibrate_back_button);
        Button doneButton = (Button) findViewById(R.id.calibrate_done_button);

        //vysledek
        switch (accuracy) {
            case SensorManager.SENSOR_STATUS_UNRELIABLE:
                status.setText(R.string.settings_compass_accuracy_unreliable);
                status.setTextColor(Color.parseColor("#c41300"));
                break;
            case SensorManager.SENSOR_STATUS_ACCURACY_LOW:
                status.setText(R.string.settings_compass_accuracy_low);
                status.setTextColor(Color.parseColor("#c41300"));
                break;
            case SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM:
                status.setText(R.string.settings_compass_accuracy_medium);
                status.setTextColor(Color.parseColor("#d68e00"));
                break;
            case SensorManager.SENSOR_STATUS_ACCURACY_HIGH:
                status.setText(R.string.settings_compass_accuracy_high);
                status.setTextColor(Color.parseColor("#2e8400"));
                break;
            // Any other value, such as SENSOR_STATUS_NO_CONTACT, shows the unknown text in the
            // same color used for unreliable and low.
            default:
                status.setText(R.string.settings_compass_accuracy_unknown);
                status.setTextColor(Color.parseColor("#c41300"));
        }
        //tlačítka
        if (accuracy == SensorManager.SENSOR_STATUS_ACCURACY_HIGH) {
            // Only high accuracy counts as calibrated, so done replaces back. Every other value,
            // medium included, keeps back visible.
            backButton.setVisibility(View.GONE);
            doneButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.VISIBLE);
            doneButton.setVisibility(View.GONE);
        }
    }

}
