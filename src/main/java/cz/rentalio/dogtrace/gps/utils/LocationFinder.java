/*
 * Runs as a started service that requests GPS updates and publishes each fix to the Recorder
 * singleton and to the static lat and lng fields. The latest fix is also cached statically, so
 * getActualPosition can answer from any context without binding. When nothing is cached, it
 * returns the most accurate last-known location across enabled providers. Updates begin shortly
 * after onStartCommand and stop in onDestroy.
 */
package cz.rentalio.dogtrace.gps.utils;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;

import java.util.List;

import cz.rentalio.dogtrace.gps.recorder.Recorder;

public class LocationFinder extends Service {
    /**
     * Stay 0 until the first fix arrives and are not reset when GPS is disabled.
     */
    public static double lat = 0;
    public static double lng = 0;

    LocationManager locationManager;
    /**
     * Set by each non-null fix and cleared when the provider is disabled.
     */
    private static Location lastActualPositionLocation;

    @Override
    public void onDestroy() {
        // locationManager is still null if the service is destroyed before getLocation runs.
        if (locationManager != null) locationManager.removeUpdates(locationListener);
        super.onDestroy();
    }

    @Override
    public void onCreate(){
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // Posting defers the request until after onStartCommand returns; START_STICKY asks the
        // system to recreate the service if it is killed.
        new Handler().post(this::getLocation);

        return START_STICKY;
    }

    private void getLocation() {
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        if ((locationManager != null) && hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)){
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                return;
            // Updates come at most every 500 ms and only after the device moves at least 10
            // metres.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500L, 10F, locationListener);
        }
    }


    final LocationListener locationListener = new LocationListener() {

        public void onLocationChanged(final Location location) {
            if (location != null) {
                lastActualPositionLocation = location;
            }
            updateWithNewLocation(location);
        }

        public void onProviderDisabled(String provider){
            // Clearing the cache makes getActualPosition fall back to last-known locations.
            lastActualPositionLocation = null;
            updateWithNewLocation(null);
        }

        public void onProviderEnabled(String provider){ }
        public void onStatusChanged(String provider, int status, Bundle extras){ }
    };

    private void updateWithNewLocation(Location location) {
        // Null fixes are ignored, so the published coordinates keep their previous values.
        if (location != null){
            Recorder.instance(getApplicationContext()).setMyLocation(location);
            LocationFinder.lat = location.getLatitude();
            LocationFinder.lng =  location.getLongitude();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private boolean hasPermission(String permission){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) return checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        else return true;
    }

    /**
     * Returns null when nothing is cached and no enabled provider has a last-known location.
     */
    public static Location getActualPosition(Context context) {
        if (lastActualPositionLocation == null) return getLastKnownLocation(context);
        else return lastActualPositionLocation;
    }

    private static Location getLastKnownLocation(Context context) {
        LocationManager mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = mLocationManager.getProviders(true);
        Location bestLocation = null;
        for (String provider : providers) {
            Location l = mLocationManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            // A smaller accuracy value means a smaller error radius, so the tightest fix wins; on
            // a tie the earlier provider is kept.
            if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = l;
            }
        }
        return bestLocation;
    }

    public static boolean isLocationEnabled(Context context) {
        // -1 is PackageManager.PERMISSION_DENIED; the method returns true only with the permission
        // granted and the GPS provider enabled, so network location alone is not enough.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == -1) return false;

        LocationManager lm = (LocationManager)  context.getSystemService(Context.LOCATION_SERVICE);

        if (lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) return true;
        else return false;
    }
}
