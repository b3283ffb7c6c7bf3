/*
 * Holds a collar's geofence alert mode; a new instance alerts on any crossing until setMode picks
 * leaving or entering.
 */
package cz.rentalio.dogtrace.gps.settings.model.device.alerts;

import java.io.Serializable;

public class GeofenceAlertSettings extends AbstractAlertSettings implements Serializable {
    /**
     * -1 any crossing, 0 leaving, 1 entering.
     */
    private int mode = -1;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
