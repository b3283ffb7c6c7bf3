/*
 * Circle-fence alert settings: the shared alert flags plus a radius (default 30) and an integer
 * mode (default 0), both stored as given with no range check.
 */
package cz.rentalio.dogtrace.gps.settings.model.device.alerts;

import java.io.Serializable;

public class CirclefenceAlertSettings
        extends AbstractAlertSettings
        implements Serializable {

    private int radius = 30;
    private int mode = 0;

    public int getMode() {
        return mode;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
