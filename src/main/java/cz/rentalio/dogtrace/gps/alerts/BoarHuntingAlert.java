/*
 * Boar-hunting alert: its condition is the collar's boar-hunting flag, with separate strings for
 * the notification title and the snackbar.
 */
package cz.rentalio.dogtrace.gps.alerts;

import android.content.Context;

import cz.rentalio.dogtrace.gps.Constants.NotificationGroups;
import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.bluetooth.data.models.Collar;
import cz.rentalio.dogtrace.gps.settings.model.device.alerts.BoarHuntingAlertSettings;

public class BoarHuntingAlert extends Alert<BoarHuntingAlertSettings> {

	/**
	 * Last flag value seen; starts false, like Alert's lastCheck.
	 */
	private boolean last = false;

	public BoarHuntingAlert(Context context, int deviceId) {
		super(context, deviceId);
	}

	@Override
	public BoarHuntingAlertSettings settings() {
		return getAlertSettings().getBoarHunting();
	}

	@Override
	public boolean onCheck(Collar collar) {
		// Every path leaves last equal to the collar flag and returns that flag, so the result is
		// the flag itself; flags false, true, true give results false, true, true.
		if (collar.isBoarHunting() == last) {
			return last;
		}

		if (collar.isBoarHunting()) {
			last = true;
			return true;
		} else {
			last = false;
			return false;
		}
	}

	@Override
	String getNotificationChannelName() {
		return context.getString(R.string.alert_boar_channel);
	}

	@Override
	String getNotificationText() {
		return context.getString(R.string.alert_boar_text_alt);
	}

	@Override
	String getSnackbarText() {
		return context.getString(R.string.alert_boar_text);
	}

	@Override
	String getNotificationChannel() {
		return NotificationGroups.ALERT_BOARHUNTING;
	}
}
