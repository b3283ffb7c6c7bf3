/*
 * Launch screen that gates startup. It closes unless Play Services are available; otherwise it
 * starts the Bluetooth connection for a paired device, stores default units on first run and
 * checks the sensors. It then requests fine location permission if it is not yet granted, and
 * runApp follows whatever the answer. runApp opens MainActivity after a check for an unfinished
 * recording, or opens it at once when BluetoothService is already running, and the launcher
 * finishes itself.
 */
package cz.rentalio.dogtrace.gps.mainui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.bluetooth.BluetoothService;
import cz.rentalio.dogtrace.gps.bluetooth.ConnectionManager;
import cz.rentalio.dogtrace.gps.bluetooth.data.models.utils.DistanceCalculator;
import cz.rentalio.dogtrace.gps.location.LocationManager;
import cz.rentalio.dogtrace.gps.recording.io.RecordRecovery;
import cz.rentalio.dogtrace.gps.settings.SensorsAvailability;

public class LauncherActivity extends AppCompatActivity {
    /**
     * Request codes matched against the results in onRequestPermissionsResult and
     * onActivityResult.
     */
    private final static int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    private static final int REQUEST_CHECK_SETTINGS = 123;
    private final static int NO_GP_SERVICES = 100;

    /**
     * Request location permission before start activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);

        // Without Play Services no service is started. The error dialog appears only for errors
        // the user can resolve; otherwise the activity closes at once.
        if (!isGooglePlayServicesAvailable()) {
            return;
        }

        // The Bluetooth connection and the unit defaults are set up before the permission prompt,
        // so they do not wait for the user's answer.
        startBluetoothService();

        setDefaultUnits();
        SensorsAvailability.check(this);

        // The user's answer arrives in onRequestPermissionsResult, which then calls runApp.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            //Create permission dialog
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    MY_PERMISSIONS_REQUEST_LOCATION);
        } else {
            runApp();
        }
    }

    private void startBluetoothService() {
        // connectOrDisconnect is reached only for a paired device whose service is not already
        // running.
        if (ConnectionManager.INSTANCE.isPaired(getApplicationContext())) {
            if (!ConnectionManager.INSTANCE.getStatus().isServiceRunning()) {
                ConnectionManager.INSTANCE.connectOrDisconnect(getApplicationContext());
            }
        }
    }

    /**
     * Detects default units.
     */
    private void setDefaultUnits() {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();

        // Writes only when no preference exists, so a choice made earlier is kept; the locale's
        // imperial setting gives "imperial", and anything else gives "metric".
        if (prefs.getString("prefered_units", null) == null) {
            if (DistanceCalculator.LocaleUnits.getDefault() == DistanceCalculator.LocaleUnits.UnitsType.IMPERIAL) {
                editor.putString("prefered_units", "imperial");
            } else {
                editor.putString("prefered_units", "metric");
            }
            editor.apply();
        }
    }


    /**
     * Check if Google Play Services are available.
     *
     * @return true if Google Play Services are available.
     */
    private boolean isGooglePlayServicesAvailable() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();

        int status = googleApiAvailability.isGooglePlayServicesAvailable(this);
        // On any status other than SUCCESS, a resolvable error shows Google's dialog, which
        // finishes the activity when cancelled; any other error finishes at once. Both paths
        // return false.
        if (status != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(status)) {
                // NO_GP_SERVICES routes the dialog's result to onActivityResult, which closes the
                // whole task with finishAffinity.
                googleApiAvailability.getErrorDialog(this, status, NO_GP_SERVICES,
                        dialog -> finish()).show();
            } else {
                finish();
            }
            return false;
        }
        return true;
    }


    /**
     * Manage the activity result
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS:
                // Only RESULT_OK continues into the app; a cancelled or any other result closes
                // the launcher.
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        runApp();
                        break;
                    case Activity.RESULT_CANCELED:
                        finish();
                        break;
                    default:
                        finish();
                        break;
                }
                break;
            case NO_GP_SERVICES:
                finishAffinity();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // LocationManager is initialised whatever the user answered, and runApp below runs for
        // every request code, including a denial.
        if (requestCode == MY_PERMISSIONS_REQUEST_LOCATION) {
            //TODO check the response
            LocationManager.INSTANCE.init(this);
        }
        runApp();
    }


    /*
     * Starts the application after checking for an unfinished record.
     */
    private void runApp() {

        // The old-record check happens only while BluetoothService is not running, and then
        // MainActivity is started only after the check calls back. Otherwise it starts at once.
        if (!BluetoothService.Companion.isRunning()) {
            RecordRecovery recovery = new RecordRecovery(this);
            recovery.checkOldRecord(() -> {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // SINGLE_TOP reuses a MainActivity already at the top of the task instead of
                // stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                // Finishing the launcher keeps Back from returning to the splash screen.
                finish();
                return null;
            });
        } else {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        }
    }
}
