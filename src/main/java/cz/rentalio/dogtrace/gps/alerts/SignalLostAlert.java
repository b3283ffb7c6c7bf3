/*
 * Raises one alert when a collar's data turns old after having been current, as judged by
 * Collar.isDataOld. onCheck keeps the previous validity in last and fires only on the change from
 * valid to old.
 */
package cz.rentalio.dogtrace.gps.alerts;

import android.content.Context;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.bluetooth.data.models.Collar;
import cz.rentalio.dogtrace.gps.settings.model.device.alerts.SignalLostAlertSettings;

public class SignalLostAlert extends Alert<SignalLostAlertSettings> {
    /**
     * Starts false, so a collar whose data is already old at the first check raises nothing until
     * it has been current once.
     */
    private boolean last = false;

    public SignalLostAlert(Context context, int deviceId) {
        super(context, deviceId);
    }

    @Override
    public SignalLostAlertSettings settings() {
        return getAlertSettings().getSignallost();
    }

    @Override
    public boolean onCheck(Collar collar) {
        boolean valid = !collar.isDataOld(context);

        // Clearing last here keeps continued old data silent; a new alert needs a valid reading
        // first.
        if (!valid && last) {
            last = false;
            return true;
        }

        last = valid;
        return false;
    }

    @Override
    String getNotificationChannelName() {
        return context.getString(R.string.alert_signallost_channel);
    }

    @Override
    String getNotificationText() {
        return context.getString(R.string.alert_signallost_notifciation);
    }

    @Override
    String getSnackbarText() {
        return context.getString(R.string.alert_signallost);
    }

    @Override
    String getNotificationChannel() {
        return "dogtrace_alert_signallost";
    }
}
