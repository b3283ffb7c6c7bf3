/*
 * Raises an alert when a collar enters or leaves the polygon geofence currently selected in
 * Settings. onCheck tests the collar position against the polygon's points, compares the result
 * with the last recorded state and, depending on the mode, returns true for a crossing that
 * matters. The notification and snackbar getters build their text from the same outside field and
 * append the selected fence's name. With no fence selected, onCheck returns false and leaves both
 * state fields as they were.
 */
package cz.rentalio.dogtrace.gps.alerts;

import android.content.Context;

import com.google.maps.android.PolyUtil;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.bluetooth.data.models.Collar;
import cz.rentalio.dogtrace.gps.settings.Settings;
import cz.rentalio.dogtrace.gps.settings.model.GeofenceSettings;
import cz.rentalio.dogtrace.gps.settings.model.device.alerts.GeofenceAlertSettings;

public class GeofenceAlert extends Alert<GeofenceAlertSettings> {
    /**
     * Null until the first check with a fence selected; it is then seeded from that reading, so
     * the starting position raises no alert.
     */
    private Boolean lastNotified;
    private Boolean outside;

    public GeofenceAlert(Context context, int deviceId) {
        super(context, deviceId);
    }

    @Override
    public GeofenceAlertSettings settings() {
        return getAlertSettings().getGeofence();
    }

    @Override
    public boolean onCheck(Collar collar) {
        // The selection is read afresh on every check, so switching fences in settings takes
        // effect on the next reading.
        GeofenceSettings selected = Settings.get().getGeofences().getSelected();

        if (selected == null) {
            return false;
        }

        // Passing false makes PolyUtil treat the polygon edges as rhumb lines rather than geodesic
        // segments.
        this.outside = !PolyUtil.containsLocation(collar.getLatLng(), selected.getLatLngs(), false);

        if (lastNotified == null)
            lastNotified = outside;

        if (outside != lastNotified) {
            // Same modes as the circle fence: 1 entering, 0 leaving, -1 any change. lastNotified
            // follows every crossing, including those that raise no alert.
            lastNotified = outside;
            switch (settings().getMode()) {
                case 1:
                    // notify only when coming back inside
                    if (!outside) {
                        lastNotified = outside;
                        return true;
                    }
                    return false;
                case 0:
                    // notify only when leaving
                    if (outside) {
                        lastNotified = outside;
                        return true;
                    }
                    return false;
                case -1:
                    // notify on any change
                    lastNotified = outside;
                    return true;
            }
        }

        return false;
    }

    @Override
    String getNotificationChannelName() {
        return context.getString(R.string.alert_geofence_channel);
    }

    @Override
    String getNotificationText() {
        GeofenceSettings selected = Settings.get().getGeofences().getSelected();
        // With no fence selected the name is empty, so the text ends in a trailing space.
        String fenceName = selected == null ? "" : selected.getName();

        return (outside ? context.getString(R.string.alert_geofence_outside_notification) : context.getString(R.string.alert_geofence_inside_notification))
                + " " + fenceName;
    }

    @Override
    String getSnackbarText() {
        GeofenceSettings selected = Settings.get().getGeofences().getSelected();
        String fenceName = selected == null ? "" : selected.getName();

        // Same construction as the notification text, but with the shorter snackbar strings.
        return (outside ? context.getString(R.string.alert_geofence_outside) : context.getString(R.string.alert_geofence_inside))
                + " " + fenceName;
    }

    @Override
    String getNotificationChannel() {
        return "dogtrace_alert_geofence";
    }
}
