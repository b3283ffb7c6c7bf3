/*
 * Maps a battery state code from 0 to 4 to a level carrying a display string and an icon, and
 * turns any other code into UNKNOWN through an exact-match lookup in get.
 */
package cz.rentalio.dogtrace.gps.bluetooth.data.models.statuses;

import cz.rentalio.dogtrace.gps.R;

public enum BatteryStatus {
    ZERO_PERCENT(0, R.string.animal_battery_0, R.drawable.ic_battery_0),
    TEN_PERCENT(1, R.string.animal_battery_1, R.drawable.ic_battery_1),
    FOURTY_PERCENT(2, R.string.animal_battery_2, R.drawable.ic_battery_2),
    SEVENTY_PERCENT(3, R.string.animal_battery_3, R.drawable.ic_battery_3),
    FULL(4, R.string.animal_battery_4, R.drawable.ic_battery_4),
    /**
     * UNKNOWN reuses the zero-percent string and icon, so an unrecognised code looks like an empty
     * battery on screen.
     */
    UNKNOWN(-1, R.string.animal_battery_0, R.drawable.ic_battery_0);

    Integer state;
    int stringRes;
    int icon ;

    BatteryStatus(Integer state, int stringRes, int icon) {
        this.state = state;
        this.stringRes = stringRes;
        this.icon = icon;
    }

    public static BatteryStatus get(int state) {

        for (BatteryStatus batteryStatus : BatteryStatus.values()) {
            // getState returns an Integer, but comparing it with the int parameter unboxes it, so
            // this is a numeric test; a code such as 7 matches nothing and yields UNKNOWN.
            if (batteryStatus.getState() == state) {
                return batteryStatus;
            }
        }
        return UNKNOWN;
    }

    public int getStringRes() {
        return stringRes;
    }

    public Integer getState() {
        return state;
    }

    public int getIcon() {
        return icon;
    }
}
