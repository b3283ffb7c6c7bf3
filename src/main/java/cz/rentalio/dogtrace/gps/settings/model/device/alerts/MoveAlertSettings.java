/*
 * Move alert settings with a stored mode, sensitivity and delay. The id-taking overloads prefer
 * live values from the collar that BluetoothInputManager returns for that id. They fall back to
 * the stored fields only when no collar is found. The no-argument getters always return the stored
 * values.
 */
package cz.rentalio.dogtrace.gps.settings.model.device.alerts;

import cz.rentalio.dogtrace.gps.bluetooth.data.BluetoothInputManager;
import cz.rentalio.dogtrace.gps.bluetooth.data.models.Collar;

import java.io.Serializable;

public class MoveAlertSettings extends AbstractAlertSettings implements Serializable {
    private int mode;
    private int sensitivity;
    private int delay;

    public MoveAlertSettings() {
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getSensitivity() {
        return sensitivity;
    }

    public void setSensitivity(int sensitivity) {
        this.sensitivity = sensitivity;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    /**
     * returns sensitivity from the connected collar, or the stored value if there is none
     */
    public int getSensitivity(int id) {
        // The collar is looked up on every call, so the result follows whichever collar is
        // currently returned for the id.
        Collar collar = BluetoothInputManager.getCollar(id);
        if (collar == null) {
            return sensitivity;
        }
        return collar.getMoveSens();
    }

    /**
     * returns delay from the connected collar, or the stored value if there is none
     */
    public int getDelay(int id) {
        Collar collar = BluetoothInputManager.getCollar(id);
        if (collar == null) {
            return delay;
        }
        return collar.getMoveDelay();
    }

    /**
     * Adds nothing to the base check; the stored enabled flag is returned for any id.
     */
    @Override
    public boolean isEnabled(int deviceId) {
        return super.isEnabled(deviceId);
    }
}
