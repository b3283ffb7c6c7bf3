/*
 * Holds the app-wide hand alert settings and a helper that offers one device's alert settings as
 * the defaults for every connected collar. applyDefaults copies nothing itself; the Callback
 * decides what to apply for each pair.
 */
package cz.rentalio.dogtrace.gps.settings.model;

import android.content.Context;

import cz.rentalio.dogtrace.gps.bluetooth.data.BluetoothInputManager;
import cz.rentalio.dogtrace.gps.bluetooth.data.models.Collar;
import cz.rentalio.dogtrace.gps.settings.Settings;
import cz.rentalio.dogtrace.gps.settings.model.device.DeviceSettings;
import cz.rentalio.dogtrace.gps.settings.model.device.alerts.AlertsSettings;
import cz.rentalio.dogtrace.gps.settings.model.device.alerts.HandAlertSettings;

import java.util.ArrayList;

public class GlobalAlertSettings {

    private HandAlertSettings hand = new HandAlertSettings();

    public void applyDefaults(Context context,
                              Callback callback,
                              int fromID) {
        // fromID picks the device whose alerts serve as the source.
        DeviceSettings deviceSettings = Settings.get().getDeviceSettings(context, fromID);

        // Copied so the loop walks a fixed list even if the manager's collar list changes in the
        // meantime.
        ArrayList<Collar> collars = new ArrayList<>(BluetoothInputManager.getCollarsList());
        for (Collar collar : collars) {
            DeviceSettings collarSettings = Settings.get().getDeviceSettings(context, collar.getDeviceId());
            // Called synchronously once per collar, with the source alerts, that collar's alerts
            // and the collar's device id.
            callback.onResult(
                    deviceSettings.getAlerts(),
                    collarSettings.getAlerts(),
                    collar.getDeviceId()
            );
        }

        // Always called once after the loop, even when no collars are connected.
        callback.onFinished();
    }

    public interface Callback<T> {
        void onResult(AlertsSettings deviceAlertsSettings,
                      AlertsSettings collarAlertsSettings,
                      int collarDeviceId);
        void onFinished();
    }

    public HandAlertSettings getHand() {
        return hand;
    }

    public void setHand(HandAlertSettings hand) {
        this.hand = hand;
    }
}
