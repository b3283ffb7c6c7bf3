/*
 * Barking alert: its condition holds while the collar's raw barking value is at or above the
 * configured threshold, and its notification title reuses the channel name.
 */
package cz.rentalio.dogtrace.gps.alerts;

import android.content.Context;

import cz.rentalio.dogtrace.gps.Constants.NotificationGroups;
import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.bluetooth.data.models.Collar;
import cz.rentalio.dogtrace.gps.settings.model.device.alerts.BarkAlertSettings;

public class BarkAlert extends Alert<BarkAlertSettings> {

	public BarkAlert(Context context, int deviceId) {
		super(context, deviceId);
	}

	@Override
	public BarkAlertSettings settings() {
		return getAlertSettings().getBark();
	}

	@Override
	public boolean onCheck(Collar collar) {
		int barking = collar.getBarkingRaw();

		// With threshold 5, readings 3, 5, 6, 2, 7 give false, true, true, false, true, so
		// Alert.check alerts at 5 and 7.
		return barking >= settings().getThreshold();
	}

	@Override
	String getNotificationChannelName() {
		return context.getString(R.string.alert_bark_channel);
	}

	@Override
	String getNotificationText() {
		return getNotificationChannelName();
	}

	@Override
	String getSnackbarText() {
		return context.getString(R.string.alert_bark_text);
	}

	@Override
	String getNotificationChannel() {
		return NotificationGroups.ALERT_BARKING;
	}
}
