/*
 * Shared state for each alert type: whether it is enabled, which notification channels (vibrate,
 * sound, text) fire, and a tone number. The defaults leave the alert disabled with only text
 * notification on.
 */
package cz.rentalio.dogtrace.gps.settings.model.device.alerts;

import java.io.Serializable;

public abstract class AbstractAlertSettings implements Serializable {

    private boolean notifyVibrate = false;
    private boolean notifySound = false;
    private boolean notifyText = true;
    private boolean enabled = false;
    private int tone;

    public boolean isNotifyVibrate() {
        return notifyVibrate;
    }

    public void setNotifyVibrate(boolean notifyVibrate) {
        this.notifyVibrate = notifyVibrate;
    }

    public boolean isNotifySound() {
        return notifySound;
    }

    public void setNotifySound(boolean notifySound) {
        this.notifySound = notifySound;
    }

    public boolean isNotifyText() {
        return notifyText;
    }

    public void setNotifyText(boolean notifyText) {
        this.notifyText = notifyText;
    }

    /**
     * The base returns the stored flag for every id; the parameter lets a subclass make the answer
     * depend on the device.
     */
    public boolean isEnabled(int deviceId) {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    
    public int getTone() {
        return tone;
    }

    public void setTone(int tone) {
        this.tone = tone;
    }
}
