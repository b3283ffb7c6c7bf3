/*
 * Maps a numeric bark reading to one of five bark levels, each with an exclusive upper bound and
 * an icon drawable; get relies on the constants being declared in ascending bound order.
 */
package cz.rentalio.dogtrace.gps.bluetooth.data.models.statuses;

import cz.rentalio.dogtrace.gps.R;

public enum BarkStatus {
    NO_BARKING(20, R.drawable.ic_barking_0),
    BARKING_1(40, R.drawable.ic_barking_1),
    BARKING_2(60, R.drawable.ic_barking_2),
    BARKING_3(80, R.drawable.ic_barking_3),
    BARKING_4(Integer.MAX_VALUE, R.drawable.ic_barking_4);

    Integer maxValue;
    int icon ;

    BarkStatus(Integer maxValue, int icon) {
        this.maxValue = maxValue;
        this.icon = icon;
    }

    /**
     * Returns the first level whose bound is above value: 45 fails 20 and 40 and stops at
     * BARKING_2 (bound 60). Negative readings give NO_BARKING, and only Integer.MAX_VALUE itself
     * reaches the final return.
     */
    public static BarkStatus get(int value) {

        for (BarkStatus barkStatus : BarkStatus.values()) {
            if (value < barkStatus.getMaxValue()) {
                return barkStatus;
            }
        }

        return NO_BARKING;
    }

    public Integer getMaxValue() {
        return maxValue;
    }

    public int getIcon() {
        return icon;
    }

    public boolean isNoBarking() {
        return this == NO_BARKING;
    }

    public boolean isBarking() {
        return !isNoBarking();
    }
}
