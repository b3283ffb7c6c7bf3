/*
 * Turns raw animal telemetry into display strings. Battery codes and movement states map to string
 * resources. GPS signal and elevation go through DistanceCalculator height formatting, so they
 * follow the user's unit preference. Durations and coordinates are formatted with placeholders for
 * missing values.
 */
package cz.rentalio.dogtrace.gps.utils;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

import cz.rentalio.dogtrace.gps.R;

import java.util.Locale;

public class AnimalDetailUtils {

    Context context;
    private DistanceCalculator distanceCalculator;

    public AnimalDetailUtils(Context context) {
        this.context = context;
        this.distanceCalculator = new DistanceCalculator(context);
    }

    /**
     * Only codes 0 to 4 have their own label; every other value, including negatives, shows the
     * unknown label.
     */
    public String parseBatteryState(int batteryState) {
        switch (batteryState) {
            case 0:
                return context.getString(R.string.animal_battery_0);
            case 1:
                return context.getString(R.string.animal_battery_1);
            case 2:
                return context.getString(R.string.animal_battery_2);
            case 3:
                return context.getString(R.string.animal_battery_3);
            case 4:
                return context.getString(R.string.animal_battery_4);
            default:
                return context.getString(R.string.animal_battery_unknown);
        }
    }

    public DistanceCalculator getDistanceCalculator() {
        return distanceCalculator;
    }

    /**
     * Formats the signal value as a height with its unit, for example " m" or " ft".
     */
    public String parseGPSsignal(int gpsSignal) {
        return distanceCalculator.getStringValueOfHeight(
                gpsSignal, false);
    }

    /**
     * A null status throws NullPointerException, because switch on a String dereferences it.
     */
    public String parseStatus(String status) {
        switch (status) {
            case "moving":
                return context.getString(R.string.animal_state_moving);
            case "stopped":
                return context.getString(R.string.animal_state_stopped);
            default:
                return context.getString(R.string.animal_state_unknown);
        }
    }

    /**
     * The elevation must be an integer string; "12.5" makes Integer.parseInt throw
     * NumberFormatException. A fresh calculator is built on each call.
     */
    public String parseElevation(String elevation) {
        return new DistanceCalculator(context).getStringValueOfHeight(
                Integer.parseInt(elevation), false);
    }

    public String parseSignalStrength(int signalStrength) {
        return String.valueOf(signalStrength) + "%";

    }

    /**
     * 3725000 ms gives "1 h 2 min 5 s". 65000 ms gives "0 h 1 min 5 s", which becomes "1 min 5 s".
     * 5000 ms becomes "5 s". The two-part pattern must run first: stripping "0 h " first would
     * leave "0 min 5 s", which the other pattern no longer matches.
     */
    public String formatTime(long timeInMillis) {
        int time = (int) (timeInMillis / 1000);
        String timeLabel = String.format(Locale.getDefault(), "%d h %d min %d s", time / 3600, time % 3600 / 60, time % 60);
        // strip only leading zero parts
        timeLabel = timeLabel.replaceFirst("^0 h 0 min ", "");
        timeLabel = timeLabel.replaceFirst("^0 h ", "");
        return timeLabel;
    }

    public String formatLatLng(String latLng) {

        // latLng must not be null, since equals is called before the try.
        if (latLng.equals("-1.0E-7"))
            return "---";

        try {
            double value = Double.parseDouble(latLng);
            if (value == 0)
                return "---";

            return String.valueOf(value);
        } catch (Exception ex) {
            Crashlytics.logException(ex);
            return "err";
        }
    }
}
