package cz.rentalio.dogtrace.gps.settings.model.device.alerts;

import android.content.Context;

import cz.rentalio.dogtrace.gps.bluetooth.data.BluetoothInputManager;
import cz.rentalio.dogtrace.gps.bluetooth.data.models.Collar;

import java.io.Serializable;

/**
 * The hand's beeper mode (0 to 6) for a collar, and the hand's volume (1-based).
 */
public class HandAlertSettings implements Serializable {
    private int mode = 0;
    private int volume = 1;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * returns beeper mode from the connected collar, or the stored value if there is none
     */
    public int getMode(Context context, int deviceId) {
        Collar collar = BluetoothInputManager.getCollar(deviceId);
        if (collar == null) {
            return mode;
        }
        return collar.getBeeperMode();
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }
}
