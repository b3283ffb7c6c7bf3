/*
 * Formats distances, lengths, areas, heights, accuracy, speed and signal strength as display
 * strings. Each call rereads the "prefered_units" default shared preference: "metric" picks metric
 * output, and any other value takes the imperial branch. Distance to a point is measured from the
 * last known location, or from the simulated hand position while the track player service runs.
 * Most formatters finish in formatDistance, whose mode selects the number, the unit or both.
 * LocaleUnits separately picks a default unit system from the device locale.
 */
package cz.rentalio.dogtrace.gps.bluetooth.data.models.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;

import com.google.android.gms.maps.model.LatLng;

import cz.rentalio.dogtrace.gps.bluetooth.data.BluetoothInputManager;
import cz.rentalio.dogtrace.gps.bluetooth.data.models.RecordedHand;
import cz.rentalio.dogtrace.gps.location.LocationManager;
import cz.rentalio.dogtrace.gps.recording.player.TrackPlayer;

import java.util.Locale;

import javax.measure.converter.UnitConverter;
import javax.measure.unit.NonSI;
import javax.measure.unit.SI;

public class DistanceCalculator {
    /**
     * MODE_ALL gives "value unit", MODE_VALUE only the number, MODE_UNIT only the unit; any other
     * int also behaves as MODE_ALL in formatDistance.
     */
    public static final int MODE_ALL = 0;
    public static final int MODE_VALUE = 1;
    public static final int MODE_UNIT = 2;

    final private SharedPreferences prefs;
    final private UnitConverter toMPH;
    final private UnitConverter toFoot;
    final private UnitConverter toMile;

    private Context  context;
    /**
     * Holds the origin of the most recent getDistance call; it is reassigned, possibly to null, on
     * every call.
     */
    private Location location;

    public DistanceCalculator(Context ctx) {
        context = ctx;

        // Built once and reused: toMPH expects km/h input, while toFoot and toMile expect metres.
        toMPH = NonSI.KILOMETRES_PER_HOUR.getConverterTo(NonSI.MILES_PER_HOUR);
        toFoot = SI.METRE.getConverterTo(NonSI.FOOT);
        toMile = SI.METRE.getConverterTo(NonSI.MILE);

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Returns the straight-line distance in metres from the current origin to the given
     * coordinates; both strings must parse as doubles or parseDouble throws.
     */
    private float getDistance(String latitude, String longitude) {

        if (!TrackPlayer.Companion.isServiceRunning()) {
            location = LocationManager.INSTANCE.getLastLocation();
        }
        else {
            final RecordedHand recordedHand = BluetoothInputManager.getSimulatedLocation();
            location = (recordedHand == null ? null : recordedHand.getLocation());
        }

        if (location == null) {
            // With no origin, a 9,999,999 m sentinel is returned; getStringValueOfDistance shows
            // it as "---" in MODE_ALL and MODE_VALUE, but getWaypointDistanceString formats it as
            // "10000 km".
            return 9999999f;
        }

        final Location loc = new Location("point B");

        loc.setLatitude(Double.parseDouble(latitude));
        loc.setLongitude(Double.parseDouble(longitude));

        return location.distanceTo(loc);
    }

    public String getDistanceString(String latitude, String longitude) {
        return getDistanceString(latitude, longitude, MODE_ALL);
    }

    public String getDistanceString(String latitude, String longitude, int mode) {

        return getStringValueOfDistance(getDistance(latitude, longitude), mode);
    }

    public String getDistanceString(LatLng latLng) {
        return getDistanceString(
                String.valueOf(latLng.latitude),
                String.valueOf(latLng.longitude)
        );
    }

    /**
     * Waypoints go through getStringValueOfLength instead, which has no "---" cutoff and keeps two
     * decimals of km between 1 and 100 km.
     */
    public String getWaypointDistanceString(LatLng latLng) {
        return getStringValueOfLength(
                getDistance(
                        String.valueOf(latLng.latitude),
                        String.valueOf(latLng.longitude)
                ),
                MODE_ALL
        );
    }

    /**
     * value is in metres; the "---" cutoff applies only when a number is wanted, so MODE_UNIT
     * still returns the unit for the size class.
     */
    public String getStringValueOfDistance(double value, int mode) {
        if ((mode == MODE_VALUE || mode == MODE_ALL) &&
            value > 1000000) {
            return "---";
        }

        if (prefs.getString("prefered_units", "metric").equals("metric")) {
            if (value > 100000) { // if more then 100km
                return formatDistance(
                        String.format(Locale.getDefault(), "%.0f", value / 1000.0),
                        "km",
                        mode
                );
            }
            else if (value > 1000) {
                // Between 1 and 100 km one decimal is kept, and the decimal separator follows the
                // default locale: 2500 m gives "2.5 km".
                return formatDistance(
                        String.format(Locale.getDefault(), "%.1f", value / 1000.0),
                        "km",
                        mode
                );
            }
            else {
                return formatDistance(
                        String.format(Locale.getDefault(), "%.0f", value),
                        "m",
                        mode
                );
            }
        }
        else {
            // Imperial uses feet below 1000 ft, miles with two decimals below 100 mi, then whole
            // miles: 500 m is about 1640 ft, so it shows as "0.31 mi".
            double length = toFoot.convert(value);
            double miles = toMile.convert(value);

            if (length < 1000) {
                return formatDistance(
                        String.valueOf(Math.round(length)),
                        "ft",
                        mode
                );
            } else if (miles < 100) {
                // String.valueOf always uses a dot and drops trailing zeros, unlike the metric
                // branch, so half a mile shows as "0.5".
                return formatDistance(
                        String.valueOf((double) Math.round(miles * 100) / 100),
                        "mi",
                        mode
                );
            } else {
                return formatDistance(
                        String.valueOf(Math.round(miles)),
                        "mi",
                        mode
                );
            }
        }
    }

    /**
     * Same thresholds as getStringValueOfDistance but with no "---" cutoff and two decimals
     * between 1 and 100 km: 2500 m gives "2.50 km".
     */
    public String getStringValueOfLength(double value, int mode) {
        if (prefs.getString("prefered_units", "metric").equals("metric")) {
            if (value > 100000.0) { // if more then 100km
                return formatDistance(
                        String.format(Locale.getDefault(), "%.0f", value / 1000.0),
                        "km",
                        mode
                );
            }
            else if (value > 1000.0) {
                return formatDistance(
                        String.format(Locale.getDefault(), "%.2f", value / 1000.0),
                        "km",
                        mode
                );
            }
            else {
                return formatDistance(
                        String.format(Locale.getDefault(), "%.0f", value),
                        "m",
                        mode
                );
            }
        }
        else {
            double length = toFoot.convert(value);
            double miles = toMile.convert(value);

            if (length < 1000.0) {
                return formatDistance(
                        String.valueOf(Math.round(length)),
                        "ft",
                        mode
                );
            } else if (miles < 100.0) {
                return formatDistance(
                        String.valueOf((double) Math.round(miles * 100) / 100),
                        "mi",
                        mode
                );
            } else {
                return formatDistance(
                        String.valueOf(Math.round(miles)),
                        "mi",
                        mode
                );
            }
        }
    }

    /**
     * value is in square metres; above 100,000 m² metric switches to km² with three decimals, so
     * 250,000 m² gives "0.250 km²".
     */
    public String getStringValueOfArea(double value, int mode) {
        if (prefs.getString("prefered_units", "metric").equals("metric")) {
            if (value > 100000.0) { // if more then 100000m2 (0,1km2)
                return formatDistance(
                        String.format(Locale.getDefault(), "%.3f", value / 1000000.0),
                        "km\u00B2",
                        mode
                );
            }
            else {
                return formatDistance(
                        String.format(Locale.getDefault(), "%.0f", value),
                        "m\u00B2",
                        mode
                );
            }
        }
        else {
            // 10.7639104 converts m² to ft², and 27,878,400 ft² is one square mile; 1,000,000 m²
            // is about 10,763,910 sq ft, so it stays in square feet.
            double squareFeet = value * 10.7639104;

            if (squareFeet > 27878400) {
                return formatDistance(
                        String.format(Locale.getDefault(), "%.2f", squareFeet / 27878400.0),
                        "sq mi",
                        mode
                );
            }
            else {
                return formatDistance(
                        String.format(Locale.getDefault(), "%.0f", squareFeet),
                        "sq ft",
                        mode
                );
            }
        }
    }

    /**
     * Converts m² to hectares with four decimals, so 12,345 m² gives "1.2345 ha"; with the
     * imperial preference an empty string comes back.
     */
    public String getStringValueOfAreaHa(double value, int mode) {
        if (prefs.getString("prefered_units", "metric").equals("metric")) {
            return formatDistance(
                    String.format(Locale.getDefault(), "%.4f", value / 10000.0),
                    "ha",
                    mode
            );
        }

        return "";
    }

    /**
     * units set to true returns the bare rounded number, false appends " m" or " ft"; the
     * one-argument overload passes true.
     */
    public String getStringValueOfHeight(int value, boolean units) {
        if (!prefs.getString("prefered_units", "metric").equals("metric")) {
            double height = toFoot.convert(value);

            return Math.round(height) + (units ? "" : " ft");
        }
        else {
            return Math.round(value) + (units ? "" : " m");
        }
    }

    /**
     * Accuracy in metres above 5000 shows as "---"; otherwise it is rounded with its unit, so 10 m
     * shows as "33 ft" in imperial.
     */
    public String getStringValueAcurracy(int acurracy) {
        if (acurracy > 5000) {
            return "---";
        }
        if (!prefs.getString("prefered_units", "metric").equals("metric")) {
            double height = toFoot.convert(acurracy);

            return Math.round(height) + " ft";
        }
        else {
            return Math.round(acurracy) + " m";
        }
    }

    public String getStringValueOfHeight(int value) {
        return getStringValueOfHeight(value, true);
    }

    /**
     * value is in km/h; imperial converts and rounds, so 100 km/h gives "62 mph".
     */
    public String getStringValueOfSpeed(int value, int mode) {
        if (!prefs.getString("prefered_units", "metric").equals("metric")) {
            double speed = toMPH.convert(value);
            return formatDistance(String.valueOf(Math.round(speed)), "mph", mode);
        }
        else {
            return formatDistance(String.valueOf(Math.round(value)), "km/h", mode);
        }
    }

    public String getStringValueOfSpeed(int value) {
        return getStringValueOfSpeed(value, MODE_ALL);
    }

    public String formatDistance(String value, String unit, int mode) {
        switch (mode) {
            case MODE_VALUE:
                return value;

            case MODE_UNIT:
                return unit;

            default:
                return value + " " + unit;
        }
    }

    /**
     * Maps a raw value linearly to a percentage where lower is stronger: 90 or below gives 100 %,
     * 130 or above gives 0 %, and 111 gives 47 % because the cast truncates 47.5.
     */
    public String formatSignalStrength(int value) {
        if (value > 130) {
            return "0 %";
        }
        else if (value < 90) {
            return "100 %";
        }
        else {
            return String.valueOf((int) ((130 - (float) value) / 40 * 100)) + " %";
        }
    }

    public static class LocaleUnits {

        public static UnitsType getDefault() {
            return fromLocale(Locale.getDefault());
        }

        /**
         * Only the country part of the locale is checked: US, LR and MM give IMPERIAL, and every
         * other country gives METRIC.
         */
        private static UnitsType fromLocale(Locale locale) {
            String countryCode = locale.getCountry();

            if ("US".equals(countryCode) || // USA
                    "LR".equals(countryCode) || // Liberia
                    "MM".equals(countryCode)    // Burma
                    ) {
                return UnitsType.IMPERIAL;
            }

            return UnitsType.METRIC;
        }

        public enum UnitsType {
            IMPERIAL,
            METRIC
        }
    }
}
