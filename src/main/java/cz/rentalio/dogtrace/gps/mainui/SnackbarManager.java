/*
 * Static broadcaster that hands a SnackbarBuilder to every registered AlertListener, either at
 * once on the caller's thread or after a delay on the main thread. Listeners stay in one shared
 * list until removed.
 */
package cz.rentalio.dogtrace.gps.mainui;

import android.os.Handler;
import android.os.Looper;

import cz.rentalio.dogtrace.gps.mainui.views.SnackbarBuilder;

import java.util.ArrayList;

public class SnackbarManager {
    private SnackbarManager() {
    }

    public interface AlertListener {
        void onNewAlert(SnackbarBuilder snackInfo);
    }

    private static ArrayList<AlertListener> listeners = new ArrayList<>();

    public static void addListener(AlertListener listener) {
        listeners.add(listener);
    }

    public static void removeListner(AlertListener listener) {
        listeners.remove(listener);
    }

    public static void show(SnackbarBuilder snackInfo) {
        for (AlertListener listener : listeners) {
            listener.onNewAlert(snackInfo);
        }
    }

    public static void show(final SnackbarBuilder snackInfo, int time) {
        // time is the delay in milliseconds; the listener list is read only when the post runs, so
        // listeners added during the wait are notified too.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            for (AlertListener listener : listeners) {
                listener.onNewAlert(snackInfo);
            }
        }, time);
    }
}
