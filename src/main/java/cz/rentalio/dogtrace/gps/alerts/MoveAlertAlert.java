/*
 * Raises one alert when a collar's movement changes in the direction the mode selects. onCheck
 * folds the mode and the movement into a single flag and fires when that flag falls from true to
 * false. The text getters pick a stopped or moving message from the same mode.
 */
package cz.rentalio.dogtrace.gps.alerts;

import android.content.Context;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.bluetooth.data.models.Collar;
import cz.rentalio.dogtrace.gps.settings.model.device.alerts.MoveAlertSettings;

public class MoveAlertAlert extends Alert<MoveAlertSettings> {
    private boolean last;

    public MoveAlertAlert(Context context, int deviceId) {
        super(context, deviceId);
    }

    @Override
    public MoveAlertSettings settings() {
        return getAlertSettings().getMove();
    }

    @Override
    public boolean onCheck(Collar collar) {
        // Parsed as (mode == 1) == !isMoving. In mode 1 the flag is true while the collar is
        // still, so an alert fires when it starts moving; any other mode inverts the flag, so the
        // alert fires when the collar stops.
        boolean moving = settings().getMode() == 1 == !collar.isMoving();

        // last is cleared after firing, so a collar that stays in the alerted state raises no
        // further alert.
        if (!moving && last) {
            last = false;
            return true;
        }

        last = moving;
        return false;
    }

    @Override
    String getNotificationChannelName() {
        return context.getString(R.string.alert_move_channel);
    }

    @Override
    String getNotificationText() {
        return context.getString(settings().getMode() == 0 ? R.string.alert_move_stopped_notification : R.string.alert_move_moving_notification);
    }

    @Override
    String getSnackbarText() {
        return context.getString(settings().getMode() == 0 ? R.string.alert_move_stopped : R.string.alert_move_moving);
    }

    @Override
    String getNotificationChannel() {
        return "dogtrace_alert_move";
    }
}
