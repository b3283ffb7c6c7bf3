/*
 * Shows a message either as an in-app snackbar or, when AlertManager reports snackbars disabled,
 * as a short system toast built from the snackbar's text.
 */
package cz.rentalio.dogtrace.gps.alerts.toasts;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cz.rentalio.dogtrace.gps.alerts.AlertManager;
import cz.rentalio.dogtrace.gps.mainui.SnackbarManager;
import cz.rentalio.dogtrace.gps.mainui.views.SnackbarBuilder;

public class AppToast {
    public static void show(Context context, SnackbarBuilder builder) {
        // Posting to the main looper lets callers on any thread use this; the snackbar setting is
        // read when the post runs, not at call time.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (AlertManager.isSnackbarsEnabled()) {
                SnackbarManager.show(builder);
            } else
                Toast.makeText(context, builder.getText(), Toast.LENGTH_SHORT).show();
        });
    }

    public static void show(Context context, String text) {
        show(context, new SnackbarBuilder(text));
    }
}
