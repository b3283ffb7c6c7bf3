/*
 * Bark alert settings: the shared alert flags plus one threshold, which starts at 60.
 */
package cz.rentalio.dogtrace.gps.settings.model.device.alerts;

import java.io.Serializable;

public class BarkAlertSettings extends AbstractAlertSettings
        implements Serializable {

    private int threshold = 60;

    public int getThreshold() {
        return threshold;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }
}
