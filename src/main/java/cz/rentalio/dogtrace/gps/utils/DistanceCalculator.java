/*
 * Formats distances, heights and speeds in the unit system chosen by the "prefered_units"
 * preference. "metric" is the default, and any other value is treated as imperial through JScience
 * converters. Distances are measured to a point from the device's current position, or from the
 * simulated location while TrackPlayer has a track loaded. The mode constants let callers take the
 * number, the unit or both. LocaleUnits picks a default unit system from the locale's country.
 */
package cz.rentalio.dogtrace.gps.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.bluetooth.GetAnimalsBroadcastReceiver;
import cz.rentalio.dogtrace.gps.recorder.TrackPlayer;

import java.util.Locale;

import javax.measure.converter.UnitConverter;
import javax.measure.unit.NonSI;
import javax.measure.unit.SI;

public class DistanceCalculator {

    /**
     * Modes for formatDistance: the value and unit joined by a space, the value alone, or the unit
     * alone.
     */
    public static final int MODE_ALL = 0;
    public static final int MODE_VALUE = 1;
    public static final int MODE_UNIT = 2;

    private Context context;

    private final SharedPreferences prefs;
    private final UnitConverter toMPH;
    private final UnitConverter toMile;
    private final UnitConverter toFoot;

    public DistanceCalculator(Context context) {
        this.context = context;

        toMPH = NonSI.KILOMETRES_PER_HOUR.getConverterTo(NonSI.MILES_PER_HOUR);
        toFoot = SI.METRE.getConverterTo(NonSI.FOOT);
        toMile = SI.METRE.getConverterTo(NonSI.MILE);
        prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    /**
     * When no location is available, returns 9999999 m. That formats as "too far away" in both
     * unit systems, because it is over 1500 km and about 6214 mi. Non-numeric lat or lng throws
     * NumberFormatException.
     */
    private float getDistance(String lat, String lng) {
        // GET DISTANCE IN METERS

        Location loc;

        if (!TrackPlayer.instance(context).isLoaded()) {
            loc = LocationFinder.getActualPosition(context);
        } else {
            loc = GetAnimalsBroadcastReceiver.getInstance(context).getSimulatedLocation();
        }

        if (loc == null) return 9999999;

        Location pointB = new Location("point B");
        pointB.setLatitude(Double.parseDouble(lat));
        pointB.setLongitude(Double.parseDouble(lng));

        return loc.distanceTo(pointB);
    }

    public String getDistanceString(String lat, String lng) {
        return getDistanceString(lat, lng, MODE_ALL);
    }

    public String getDistanceString(String lat, String lng, int mode) {
        float dist = getDistance(lat, lng);

        return getStringValueOfDistance(dist, mode);
    }

    /**
     * Metric output: over 1500 km shows "too far away", over 100 km shows whole km, and over 1 km
     * shows km to one decimal in the default locale, so 1234.5 m gives "1.2 km". Anything less
     * shows whole metres. Imperial output: 200 m is about 656 ft, so it shows "656 ft". 5000 m is
     * 3.107 mi, which rounds to a tenth as "3.1 mi". From 100 mi up it shows whole miles, and from
     * 1000 mi up it shows "too far away".
     */
    public String getStringValueOfDistance(float dist, int mode) {
        if (prefs.getString("prefered_units", "metric").equals("metric")) {
            if (dist > 1500000)
                return formatDistance(context.getString(R.string.too_far_away), "km", mode);
            else if (dist > 100000)
                return formatDistance(String.valueOf(String.format(Locale.getDefault(), "%.0f", (float) (dist / 1000))), "km", mode);
            else if (dist > 1000)
                return formatDistance(String.valueOf(String.format(Locale.getDefault(), "%.1f", (float) (dist / 1000))), "km", mode);
            else
                return formatDistance(String.valueOf(String.format(Locale.getDefault(), "%.0f", dist)), "m", mode);
        } else {
            double distFt = toFoot.convert(dist);
            double distMile = toMile.convert(dist);

            if (distFt < 1000)
                return formatDistance(String.valueOf(Math.round(distFt)), "ft", mode);
            else if (distMile < 100)
                return formatDistance(String.valueOf(((double) Math.round(distMile * 10)) / 10), "mi", mode);
            else if (distMile < 1000)
                return formatDistance(String.valueOf(Math.round(distMile)), "mi", mode);
            else
                return formatDistance(context.getString(R.string.too_far_away), "mi", mode);
        }
    }

    /**
     * The int is treated as metres; in imperial units 100 m gives "328 ft".
     */
    public String getStringValueOfHeight(int height, boolean valueOnly) {
        if (prefs.getString("prefered_units", "metric").equals("metric"))
            return Math.round(height) + (valueOnly ? "" : " m");
        else {
            double heightFt = toFoot.convert(height);
            return (Math.round(heightFt)) + (valueOnly ? "" : " ft");
        }
    }

    /**
     * Returns the number without a unit, unlike AnimalDetailUtils, which passes false to get the
     * unit appended.
     */
    public String getStringValueOfHeight(int height) {
        return getStringValueOfHeight(height, true);
    }

    /**
     * The velocity is taken as km/h, so 100 gives "100 km/h" or, converted, "62 mph".
     */
    public String getStringValueOfSpeed(int velocity, int mode) {
        if (prefs.getString("prefered_units", "metric").equals("metric")) {
            return formatDistance(String.valueOf(Math.round(velocity)), "km/h", mode);
        } else {
            double vel = toMPH.convert(velocity);
            return formatDistance(String.valueOf(Math.round(vel)), "mph", mode);
        }
    }

    public String getStringValueOfSpeed(int velocity) {
        return getStringValueOfSpeed(velocity, MODE_ALL);
    }

    public String formatDistance(String value, String unit, int mode) {

        // Any mode other than MODE_VALUE or MODE_UNIT, not just MODE_ALL, returns the value and
        // unit together.
        switch (mode) {
            case MODE_VALUE:
                return value;
            case MODE_UNIT:
                return unit;
            default: // MODE_ALL
                return value + " " + unit;
        }
    }

    /**
     * Maps a raw reading from 130 down to 90 linearly onto 0 to 100 %, clamping outside that
     * range. For example, 110 gives (130 - 110) / 40 * 100 = "50 %".
     */
    public String formatSignalStrength(int signalStrength) {

        if (signalStrength > 130)
            return "0 %";
        else if (signalStrength < 90)
            return "100 %";
        else
            return String.valueOf((int) (((float) 130 - signalStrength) / 40f * 100f)) + " %";
    }

    public static class LocaleUnits {

        public static UnitsType getDefault() {
            return fromLocale(Locale.getDefault());
        }

        /**
         * Only the United States, Liberia and Myanmar country codes give imperial; all other
         * countries give metric.
         */
        private static UnitsType fromLocale(Locale locale) {

            final String country = locale.getCountry();

            if ("US".equals(country) ||
                    "LR".equals(country) ||
                    "MM".equals(country))
                return UnitsType.IMPERIAL;

            return UnitsType.METRIC;
        }

        public enum UnitsType {
            IMPERIAL,
            METRIC
        }
    }
}
