/*
 * Holds one phone position fix: a platform Location for the coordinates, plus accuracy in metres,
 * elevation, bearing and speed kept in separate fields. The coordinates can be read back as a
 * Google Maps LatLng, an oscim GeoPoint or Coords, mostly through LocationUtils. Those coordinate
 * getters return null until a Location exists, which setLocation, setCoordinates or fromLatLng
 * supply.
 */
package cz.rentalio.dogtrace.gps.location.model;

import android.content.Context;
import android.location.Location;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;

import cz.rentalio.dogtrace.gps.bluetooth.data.models.statuses.PositionAccuracyStatus;
import cz.rentalio.dogtrace.gps.bluetooth.device_manager.DevicesManager;
import cz.rentalio.dogtrace.gps.location.utils.LocationUtils;
import cz.rentalio.dogtrace.gps.settings.model.device.HunterSettings;

import java.io.Serializable;

import org.oscim.core.GeoPoint;

/**
 * Location data can be used to store a holistic information about the phone location,
 * including both map coordinates and data GPS values.
 */
public class LocationData implements Serializable {


    private Location location; // location containing coordinates and information
    private int accuracyOfGPS; // in meters
    private int elevation;
    private int bearing;
    /**
     * Holds metres per second when set through setSpeedMpS; the km/h getters multiply it by 3.6,
     * and setSpeed stores its int argument unchanged.
     */
    private float speed;

    /**
     * Only latitude and longitude are filled in; accuracy, elevation, bearing and speed keep their
     * zero defaults.
     */
    public static LocationData fromLatLng(LatLng latLng) {
        LocationData data = new LocationData();
        Location location = new Location("");
        location.setLatitude(latLng.latitude);
        location.setLongitude(latLng.longitude);
        data.setLocation(location);
        return data;
    }

    public int getPositionAccuracyInMeters() {
        return accuracyOfGPS;
    }

    /**
     * The mapping from the stored metre value to a status bucket is left entirely to
     * PositionAccuracyStatus.get.
     */
    public PositionAccuracyStatus getPositionAccuracy() {
        return PositionAccuracyStatus.get(accuracyOfGPS);
    }

    public void setAccuracyOfGPS(int accuracyOfGPS) {
        this.accuracyOfGPS = accuracyOfGPS;
    }


    /**
     * Converts and then truncates toward zero: 5 m/s gives 18.0 km/h and returns 18, while 2.9 m/s
     * gives 10.44 and returns 10.
     */
    public int getSpeedKmh() {
        double spd = speed;
        spd *= 3.6;
        return (int) spd;
    }

    public double getSpeedKmhPrecise() {
        double spd = speed;
        spd *= 3.6;
        return spd;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(int speedKMH) {
        speed = speedKMH;
    }

    public void setSpeedMpS(float speed) {
        this.speed = speed;
    }

    /**
     * This getter and the next two return null when no Location has been set yet.
     */
    public LatLng getLatLng() {
        if (location == null) return null;
        return LocationUtils.toLatLng(location);
    }

    public GeoPoint getGeoPoint() {
        if (location == null) return null;
        return LocationUtils.toGeoPoint(location);
    }

    public Coords getCoords() {
        if (location == null) return null;
        return new Coords(location.getLatitude(), location.getLongitude());
    }

    public Location getLocation() {
        return location;
    }

    public void setElevation(int elevation) {
        this.elevation = elevation;
    }

    public int getElevation() {
        return elevation;
    }

    /**
     * A Location must already be set, because the bearing is written into the Location as well as
     * kept here as an int.
     */
    public void setBearing(int bearing) {
        location.setBearing(bearing);
        this.bearing = bearing;
    }

    public int getBearing() {
        return bearing;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * Uses no field of this object; it reads the hunter settings from the DevicesManager instance
     * for the given context.
     */
    public HunterSettings getSettings(Context context) {
        return DevicesManager.instance(context).getHunter();
    }

    public void setCoordinates(double latitude, double longitude) {
        // Creates the Location on demand so coordinates can be set on an empty instance; the other
        // fields are left untouched.
        if (location == null) location = new Location("");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
    }

    @NonNull
    @Override
    public String toString() {
        return "LocationData{" +
                "location=" + location +
                '}';
    }
}
