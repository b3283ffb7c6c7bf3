/*
 * Plain holder for a d-control device's current shock level, LED flag and continuous flag. It also
 * keeps an in-memory disable flag that disableToNextRefresh sets and enable clears.
 */
package cz.rentalio.dogtrace.gps.settings.model.device;

/**
 * Settings for d-control product family
 */
public class DControlSettings {
    private int actualShock;
    private boolean actualLED;
    private boolean continuos;
    /**
     * Transient, so it is not part of the persisted state. Only disableToNextRefresh sets it and
     * only enable clears it.
     */
    private transient boolean disabledToNextRefresh;

    public int getActualShock() {
        return actualShock;
    }

    public void setActualShock(int actualShock) {
        this.actualShock = actualShock;
    }

    public boolean getActualLED() {
        return actualLED;
    }

    public void setActualLED(boolean actualLED) {
        this.actualLED = actualLED;
    }

    public boolean isContinuos() {
        return continuos;
    }

    public void setContinuos(boolean continuos) {
        this.continuos = continuos;
    }

    public void disableToNextRefresh() {
        this.disabledToNextRefresh = true;
    }

    public void enable() {
        this.disabledToNextRefresh = false;
    }

    public boolean isDisabledToNextRefresh() {
        return disabledToNextRefresh;
    }
}
