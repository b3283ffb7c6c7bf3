/*
 * Grades an RF signal value into icon levels, where a higher value gives a higher level, and
 * reports SIGNAL_NONE until the device settings report a successful init.
 */
package cz.rentalio.dogtrace.gps.bluetooth.data.models.statuses;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.settings.model.device.DeviceSettings;

public enum RFSignalStatus {
    SIGNAL_NONE(-1, R.drawable.ic_rf_none),
    SIGNAL_0(25, R.drawable.ic_rf_0),
    SIGNAL_1(75, R.drawable.ic_rf_1),
    SIGNAL_2(80, R.drawable.ic_rf_2),
    SIGNAL_3(Integer.MAX_VALUE, R.drawable.ic_rf_3);

    Integer maxValue;
    int icon;

    RFSignalStatus(Integer maxValue, int icon) {
        this.maxValue = maxValue;
        this.icon = icon;
    }

    /**
     * settings is dereferenced without a check, so it must not be null.
     */
    public static RFSignalStatus get(int value, DeviceSettings settings) {
        if (!settings.getInitSuccess()) return SIGNAL_NONE;

        // The scan starts at SIGNAL_NONE with bound -1, so values below -1 also give SIGNAL_NONE
        // after init; 50 passes -1 and 25 and stops at SIGNAL_1 (bound 75).
        for (RFSignalStatus rfSignalStatus : RFSignalStatus.values()) {
            if (value < rfSignalStatus.getMaxValue()) {
                return rfSignalStatus;
            }
        }

        return SIGNAL_0;
    }

    public Integer getMaxValue() {
        return maxValue;
    }

    public int getIcon() {
        return icon;
    }
}
