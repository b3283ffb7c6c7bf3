/*
 * Shows a splash layout while it prepares the app, then opens MainActivity and closes itself.
 * onCreate loads the current devices, starts the collar service and the location service, and
 * reconnects Bluetooth when a collar is paired. It then prepares offline maps, stores default
 * preferences for units, sensors and animal names and colors, and checks the fine-location
 * permission. If the permission is already granted, runApp is called at once. Otherwise the
 * permission callback calls runApp. onActivityResult also handles REQUEST_CHECK_SETTINGS:
 * RESULT_OK starts the app, and any other result closes the launcher.
 */
package cz.rentalio.dogtrace.gps.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.google.gson.Gson;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.bluetooth.CollarsManager;
import cz.rentalio.dogtrace.gps.bluetooth.ConnectionManager;
import cz.rentalio.dogtrace.gps.device_manager.DevicesManager;
import cz.rentalio.dogtrace.gps.map_download.MapDownloadManager;
import cz.rentalio.dogtrace.gps.utils.DistanceCalculator;
import cz.rentalio.dogtrace.gps.utils.LocationFinder;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.Map;

/**
 * LauncherActivity for loading before application is ready.
 *
 * While the app is starting, the "splash screen" is shown.
 */
public class LauncherActivity extends AppCompatActivity {

  /**
   * Request code matched in onActivityResult, where RESULT_OK opens the main screen and every
   * other result finishes this activity.
   */
  private static final int REQUEST_CHECK_SETTINGS = 123;
  /**
   * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
   */
  private static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.splash_screen);

    // The devices are loaded into the shared DevicesManager instance before any service below is
    // started.
    DevicesManager devicesManager = DevicesManager.instance(this);
    devicesManager.initActualDevices();

    // From Android O on, a background-startable service must be started with
    // startForegroundService; older versions use plain startService. Both branches build the same
    // intent.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
    {
      Intent serviceIntent = new Intent(this, CollarsManager.class);
      startForegroundService(serviceIntent);
    }else{
      Intent serviceIntent = new Intent(this, CollarsManager.class);
      startService(serviceIntent);
    }

    // LocationFinder is started as a plain service on every Android version.
    Intent serviceIntent = new Intent(this, LocationFinder.class);
    startService(serviceIntent);

    startBluetoothService();
    setDefaultUnits();
    initOfflineMaps();
    checkSensors();

    // Defaults are written before the permission check, so they are in place whichever path later
    // reaches runApp.
    loadSharedPreferencesData();

    //check perms for location
    if (ContextCompat.checkSelfPermission(this,
        android.Manifest.permission.ACCESS_FINE_LOCATION)
        != PackageManager.PERMISSION_GRANTED) {
      // When the permission is missing, runApp waits for onRequestPermissionsResult; when it is
      // granted, the launcher finishes straight away.
      ActivityCompat.requestPermissions(this,
          new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
          MY_PERMISSIONS_REQUEST_LOCATION);
    } else {
      runApp();
    }
  }

  /**
   * Writes booleans "magnetic" and "accelerometer" to the "sensors" preferences. Both keys are
   * rewritten on every launch, so they always reflect the current device.
   */
  private void checkSensors() {
    SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
    final SharedPreferences sensors = getSharedPreferences("sensors", Context.MODE_PRIVATE);

    if (sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null) {
      sensors.edit().putBoolean("magnetic", true).apply();
    }else{
      sensors.edit().putBoolean("magnetic", false).apply();
    }

    if (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
      sensors.edit().putBoolean("accelerometer", true).apply();
    }else{
      sensors.edit().putBoolean("accelerometer", false).apply();
    }
  }

  /**
   * The running check keeps a repeated launch from calling connectOrDisconnect on a service that
   * is already up. Without a pairing, nothing is started.
   */
  private void startBluetoothService() {
    ConnectionManager connectionManager = ConnectionManager.instance(this);
    if (connectionManager.isPaired() && !connectionManager.getState().isServiceRunning()) {
      connectionManager.connectOrDisconnect(this);
    }
  }

  private void initOfflineMaps() {
    MapDownloadManager.instance(this).addAllDownloadingToSaved();
  }

  /**
   * Writes "imperial" or "metric" to "prefered_units" from the locale's default unit system, only
   * when no value is stored yet, so an existing choice is kept. The key's spelling must match
   * wherever it is read.
   */
  private void setDefaultUnits() {
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    SharedPreferences.Editor editor = sp.edit();

    if (sp.getString("prefered_units", null) == null) {
      if (DistanceCalculator.LocaleUnits.getDefault() == DistanceCalculator.LocaleUnits.UnitsType.IMPERIAL) {
        editor.putString("prefered_units", "imperial");
      } else {
        editor.putString("prefered_units", "metric");
      }
      editor.apply();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

    // Only REQUEST_CHECK_SETTINGS is handled here; every other request code goes to the
    // superclass.
    if (requestCode == REQUEST_CHECK_SETTINGS) {
      switch (resultCode) {
        case RESULT_OK:
          //user agreed with location services usage - start app
          runApp();
          break;
        // A refused settings dialog shows the GPS warning before closing; any other non-OK result
        // closes without a message.
        case RESULT_CANCELED:
          Toasty.error(getApplicationContext(), getString(R.string.gps_warning), Toast.LENGTH_LONG).show();
          finish();
          break;
        default:
          finish();
          break;
      }
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }


  @Override
  public void onRequestPermissionsResult(int requestCode,
      @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    // runApp is called whatever grantResults holds, so MainActivity opens after the dialog whether
    // or not location was allowed.
    if (requestCode == MY_PERMISSIONS_REQUEST_LOCATION) {
      runApp();
    }
  }

  /**
   * FLAG_ACTIVITY_SINGLE_TOP lets a MainActivity already on top receive the intent instead of a
   * new instance being created. finish removes the splash so Back does not return to it.
   */
  private void runApp() {
    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    startActivity(intent);
    finish();
  }

  /*
   * Stores default animal names and colors in shared preferences if they
   * aren't stored already, otherwise does nothing.
   */
  private void loadSharedPreferencesData() {
    // "not_found" serves as the missing-key default. Names and colors are checked separately, so
    // either one can be seeded without touching the other.
    SharedPreferences sharedPref = getSharedPreferences("animals", Context.MODE_PRIVATE);
    String names = sharedPref.getString("animals_names", "not_found");
    String colors = sharedPref.getString("animals_colors", "not_found");
    if(names.compareTo("not_found") == 0) {
      // Keys "1" to "9" are strings. Gson writes the map as a JSON object, such as {"1":"Dog 1",
      // ...}, in HashMap order.
      Map<String,String> tmpMap = new HashMap<>();
      tmpMap.put("1", "Dog 1");
      tmpMap.put("2", "Dog 2");
      tmpMap.put("3", "Dog 3");
      tmpMap.put("4", "Dog 4");
      tmpMap.put("5", "Dog 5");
      tmpMap.put("6", "Dog 6");
      tmpMap.put("7", "Dog 7");
      tmpMap.put("8", "Dog 8");
      tmpMap.put("9", "Dog 9");
      Gson gson2 = new Gson();
      String json = gson2.toJson(tmpMap);
      sharedPref.edit().putString("animals_names", json).apply();
    }
    if(colors.compareTo("not_found") == 0) {
      Map<String,String> tmpMap = new HashMap<>();
      // Each color is stored as the decimal string of the packed ARGB int from Color.parseColor.
      // For example, "#00B8D4" gets full alpha, so its int, 0xFF00B8D4, is negative.
      tmpMap.put("1", String.valueOf(Color.parseColor("#00B8D4")));
      tmpMap.put("2", String.valueOf(Color.parseColor("#E65100")));
      tmpMap.put("3", String.valueOf(Color.parseColor("#6200EA")));
      tmpMap.put("4", String.valueOf(Color.parseColor("#558B2F")));
      tmpMap.put("5", String.valueOf(Color.parseColor("#004D40")));
      tmpMap.put("6", String.valueOf(Color.parseColor("#01579B")));
      tmpMap.put("7", String.valueOf(Color.parseColor("#BF360C")));
      tmpMap.put("8", String.valueOf(Color.parseColor("#5D4037")));
      tmpMap.put("9", String.valueOf(Color.parseColor("#9E9D24")));
      Gson gson2 = new Gson();
      String json = gson2.toJson(tmpMap);
      sharedPref.edit().putString("animals_colors", json).apply();
    }
  }

}
