/*
 * Grades a position accuracy value into four bands with GPS icons, where a smaller value gives the
 * better band; get takes the first band, in declaration order, whose bound the value does not
 * exceed.
 */
package cz.rentalio.dogtrace.gps.bluetooth.data.models.statuses;

import cz.rentalio.dogtrace.gps.R;

public enum PositionAccuracyStatus {
    LOCATION_ACCURACY_MAX(6, R.drawable.ic_gps_3),
    LOCATION_ACCURACY_MEDIUM(13, R.drawable.ic_gps_2),
    LOCATION_ACCURACY_MIN(20, R.drawable.ic_gps_1),
    LOCATION_ACCURACY_NONE(Integer.MAX_VALUE, R.drawable.ic_gps_0);

    Integer maxValue;
    int icon ;

    PositionAccuracyStatus(Integer maxValue, int icon) {
        this.maxValue = maxValue;
        this.icon = icon;
    }

    public static PositionAccuracyStatus get(int value) {

        for (PositionAccuracyStatus positionAccuracyStatus : PositionAccuracyStatus.values()) {
            // Bounds are inclusive: 6 stays in LOCATION_ACCURACY_MAX while 7 moves to MEDIUM, and
            // 21 or more lands in LOCATION_ACCURACY_NONE.
            if (value <= positionAccuracyStatus.getMaxValue()) {
                return positionAccuracyStatus;
            }
        }

        return LOCATION_ACCURACY_MAX;
    }

    public Integer getMaxValue() {
        return maxValue;
    }

    public int getIcon() {
        return icon;
    }
}
