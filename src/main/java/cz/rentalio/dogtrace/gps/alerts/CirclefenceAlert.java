/*
 * Raises an alert when a collar crosses a circle of the configured radius, using the distance
 * LocationManager reports for the collar's position. onCheck turns each reading into an inside or
 * outside state with a 10-unit dead band, and returns true only for a state change the configured
 * mode cares about. The text getters read the same outside field, so they depend on onCheck having
 * run first.
 */
package cz.rentalio.dogtrace.gps.alerts;

import android.content.Context;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.bluetooth.data.models.Collar;
import cz.rentalio.dogtrace.gps.location.LocationManager;
import cz.rentalio.dogtrace.gps.settings.model.device.alerts.CirclefenceAlertSettings;

public class CirclefenceAlert extends Alert<CirclefenceAlertSettings>{
    /**
     * State at the last change; starts null and is seeded from the first known outside value, so
     * the starting position raises no alert.
     */
    private Boolean lastNotified;
    private Boolean outside;

    public CirclefenceAlert(Context context, int deviceId) {
        super(context, deviceId);
    }

    @Override
    public CirclefenceAlertSettings settings() {
        return getAlertSettings().getCirclefence();
    }

    @Override
    public boolean onCheck(Collar collar) {
        double distance = LocationManager.distanceOf(collar.getLatLng());
        // Dead band of 10 on either side of the radius: with radius 100, a distance of 111 marks
        // outside, 89 marks inside, and 95 keeps the previous state, so jitter near the edge does
        // not flip it.
        if (distance > settings().getRadius()+10) {
            outside = true;
        } else if (distance < settings().getRadius()-10) {
            outside = false;
        }

        // If the first readings fall inside the dead band, outside and lastNotified both stay
        // null; the first real crossing then differs from null and counts as a change.
        if (lastNotified == null)
            lastNotified = outside;

        if (outside != lastNotified) {
            // Each change of state is recorded; mode 1 alerts on entering, 0 on leaving, -1 on
            // both, and any other mode value sends nothing.
            lastNotified = outside;
            switch (settings().getMode()) {
                case 1:
                    // notify only when coming back inside
                    return !outside;
                case 0:
                    // notify only when leaving
                    return outside;
                case -1:
                    // notify on any change
                    return true;
            }
        }

        return false;
    }

    @Override
    String getNotificationChannelName() {
        return context.getString(R.string.alert_circlefence_channel);
    }

    @Override
    String getNotificationText() {
        return context.getString(outside ? R.string.alert_circlefence_text_outside_alt : R.string.alert_circlefence_text_inside_alt);
    }

    @Override
    String getSnackbarText() {
        return context.getString(outside ? R.string.alert_circlefence_text_outside : R.string.alert_circlefence_text_inside);
    }

    @Override
    String getNotificationChannel() {
        return "dogtrace_alert_circlefence";
    }
}
