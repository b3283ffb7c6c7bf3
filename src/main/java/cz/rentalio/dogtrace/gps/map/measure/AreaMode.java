/*
 * Lists the measuring modes, each with the string resource shown as its title in the measure
 * overlay.
 */
package cz.rentalio.dogtrace.gps.map.measure;

import cz.rentalio.dogtrace.gps.R;

public enum AreaMode {
    DISTANCE(R.string.measure_distance),
    AREA(R.string.measure_area),
    GEOFENCE(R.string.measure_geofence),
    ;

    private final int title;


    AreaMode(int title) {
        this.title = title;
    }

    public int getTitle() {
        return title;
    }
}
