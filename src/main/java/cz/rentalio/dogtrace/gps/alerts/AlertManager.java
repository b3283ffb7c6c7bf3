/*
 * Keeps one list of alerts per device ID and, on the main thread, runs every alert against each
 * collar of an update; a static count of registered snackbar receivers decides whether alerts show
 * in-app.
 */
package cz.rentalio.dogtrace.gps.alerts;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cz.rentalio.dogtrace.gps.bluetooth.data.models.Collar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class AlertManager {

	/**
	 * Each registerReceiver call needs a matching unregisterReceiver; any positive count selects
	 * snackbars.
	 */
	private static int snackbarReceivers = 0;

	private final Context context;

	private final HashMap<Integer, List<Alert>> alerts;

	public AlertManager(Context context) {
		this.context = context;

		alerts = new LinkedHashMap<>();
	}

	public void update(ArrayList<Collar> collars) {
		new Handler(Looper.getMainLooper()).post(() -> {

			// The copy is taken when the posted task runs on the main thread, not when update is
			// called.
			List<Collar> copies = new ArrayList<>(collars);

			for (Collar collar : copies) {
				checkAlerts(collar);
			}
		});
	}

	private List<Alert> createAlerts(final int deviceId) {
		return Arrays.asList(
			new SignalLostAlert(context, deviceId),
			new BarkAlert(context, deviceId),
			new MoveAlertAlert(context, deviceId),
			new BoarHuntingAlert(context, deviceId),
			new CirclefenceAlert(context, deviceId),
			new GeofenceAlert(context, deviceId)
		);
	}

	public static boolean isSnackbarsEnabled() {
		return snackbarReceivers > 0;
	}

	public static void registerReceiver() {
		snackbarReceivers += 1;
	}

	public static void unregisterReceiver() {
		snackbarReceivers -= 1;
	}

	private void checkAlerts(Collar collar) {
		if (collar == null) {
			return;
		}
		List<Alert> deviceAlerts = alerts.get(collar.getDeviceId());
		if (deviceAlerts != null) {
			for (Alert alert : deviceAlerts) {
				alert.check(collar);
			}
		} else {
			// A device seen for the first time only gets its alerts created; they are checked from
			// its second update on.
			alerts.put(collar.getDeviceId(), createAlerts(collar.getDeviceId()));
		}
	}
}
