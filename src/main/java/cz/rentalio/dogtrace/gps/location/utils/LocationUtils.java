/*
 * Static converters between Android Location, Google Maps LatLng and oscim GeoPoint, plus string
 * formatting and a check for placeholder coordinates. Each conversion copies only latitude and
 * longitude; the other Location fields are not carried over.
 */
package cz.rentalio.dogtrace.gps.location.utils;

import android.location.Location;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.oscim.core.GeoPoint;

/**
 * Class to handle different latitude and longitude formats and simplify conversions between them
 */
public class LocationUtils {
    public static LatLng toLatLng(Location location) {
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    public static GeoPoint toGeoPoint(Location location) {
        return new GeoPoint(location.getLatitude(), location.getLongitude());
    }

    public static LatLng toLatLng(GeoPoint geoPoint) {
        return new LatLng(geoPoint.getLatitude(), geoPoint.getLongitude());
    }

    public static GeoPoint toGeoPoint(LatLng latLng) {
        return new GeoPoint(latLng.latitude, latLng.longitude);
    }

    /**
     * Keeps the input order; a null list throws when the loop starts.
     */
    public static ArrayList<GeoPoint> toGeoPointsArray(ArrayList<LatLng> latLngs) {
        ArrayList<GeoPoint> geoPoints = new ArrayList<>();
        for (LatLng latLng : latLngs) {
            geoPoints.add(toGeoPoint(latLng));
        }
        return geoPoints;
    }

    /**
     * %s prints each double through its default string form, so a point at 50.08, 14.42 becomes
     * "50.08,14.42" without a space.
     */
    public static String toString(LatLng latLng) {
        return String.format("%s,%s", latLng.latitude, latLng.longitude);
    }

    public static Location toLocation(double latitude, double longitude) {
        Location location = new Location("");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    public static Location toLocation(LatLng latLng) {
        Location location = new Location("");
        location.setLatitude(latLng.latitude);
        location.setLongitude(latLng.longitude);
        return location;
    }

    /**
     * True for null, for exactly 0.0 in both coordinates, or for exactly -0.0000001 in both; the
     * comparisons are exact, so only these values match, and -0.0 compares equal to 0.0.
     */
    public static boolean isCoordinatesInvalid(@Nullable LatLng latLng) {
        if (latLng == null) {
            return true;
        }

        return (latLng.latitude == 0.0 && latLng.longitude == 0.0) || (latLng.latitude == -0.0000001 && latLng.longitude == -0.0000001);
    }
}
