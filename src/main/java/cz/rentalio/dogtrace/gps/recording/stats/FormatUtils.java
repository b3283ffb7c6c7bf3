/*
 * Turns raw hunter and device readings into display strings, with "---" marking values treated as
 * missing. Units for accuracy, height and the calculator exposed to callers come from a
 * DistanceCalculator built from the context. Time helpers are static, so they can be used without
 * an instance.
 */
package cz.rentalio.dogtrace.gps.recording.stats;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.bluetooth.data.models.utils.DistanceCalculator;
import cz.rentalio.dogtrace.gps.settings.model.device.DeviceSettings;

import java.util.Locale;

public class FormatUtils {

    private Context context;
    private DistanceCalculator distanceCalculator;

    FormatUtils(Context context) {
        this.context = context;
        distanceCalculator = new DistanceCalculator(context);
    }

    DistanceCalculator getDistanceCalculator() {
        return distanceCalculator;
    }

    String parseGPSsignal(int acurracy) {
        return distanceCalculator.getStringValueAcurracy(acurracy);
    }

    /**
     * Only the exact lowercase texts "moving" and "stopped" map to known states; any other text
     * shows the unknown state, and a null status throws, as a switch on a String requires a
     * non-null value.
     */
    String parseStatus(String status) {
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
     * @param tmp nadmorska vyska
     * @return String, vraci naformatovanou vysku
     */
    String parseElevation(String tmp) {
        // Integer.parseInt throws NumberFormatException for text such as "12.5" or an empty
        // string; no fallback is applied here.
        return parseElevation(Integer.parseInt(tmp));
    }


    String parseElevation(int tmp) {
        // Zero is treated as no reading, so it shows "---" rather than a height.
        if (tmp == 0) {
            return "---";
        } else {
            return new DistanceCalculator(context).getStringValueOfHeight(tmp, false);
        }
    }

    String parseSignalStrength(int s, DeviceSettings settings) {
        // A positive s is shown as a percentage, for example 42 gives "42%". When s is 0 or less,
        // the result is "0%" only if the device reports successful init, and otherwise "---".
        if (s > 0 || settings.getInitSuccess()) {
            if (s <= 0) {
                return "0%";
            } else {
                return String.format(Locale.getDefault(), "%d%%", s);
            }
        } else {
            return "---";
        }
    }

    public static String formatTime(long millis) {
        int sec = (int) (millis / 1000);

        // The § marker anchors the replacements to the start, so only leading zero units are
        // dropped. For example, 65 000 ms gives 65 s, "§0 h 1 min 5 s" and then "1 min 5 s". In
        // contrast, 3 605 000 ms keeps "1 h 0 min 5 s".
        String time = String.format(Locale.getDefault(), "§%d h %d min %d s",
                sec / 3600,
                (sec % 3600) / 60,
                (sec % 60));

        return time.replace("§0 h 0 min ", "")
                .replace("§0 h ", "")
                .replace("§", "");
    }

    public static String formatTimeShort(long millis) {
        int sec = (int) (millis / 1000);

        // Minutes and seconds are zero-padded but hours are not, for example 3 725 000 ms gives
        // "1:02:05"; milliseconds are truncated.
        return String.format(Locale.getDefault(), "%d:%02d:%02d",
                sec / 3600,
                (sec % 3600) / 60,
                (sec % 60));
    }

    String formatTime(long millis, long maxTime) {
        if (millis > maxTime) {
            return "---";
        } else {
            return formatTime(millis);
        }
    }

    String formatLatLng(String str) {
        // That exact text and a parsed zero both show "---". Any parse failure is reported to
        // Crashlytics and shown as "err". Locale.ENGLISH keeps a dot as the decimal separator,
        // with 7 decimals.
        if (str.equals("-1.0E-7")) {
            return "---";
        }
        try {
            double trackLatlng = Double.parseDouble(str);

            if (trackLatlng == 0) {
                return "---";
            } else {
                return String.format(Locale.ENGLISH, "%.7f", trackLatlng);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return "err";
        }
    }
}
