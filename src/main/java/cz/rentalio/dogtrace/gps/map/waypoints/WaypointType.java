/*
 * Defines the fixed set of waypoint kinds, each pairing a display label with a mipmap icon
 * resource, plus static lookups over them. icons() lists the icon IDs in declaration order, which
 * is the order an icon picker receives them in. findByIconID maps a chosen icon back to its kind,
 * and isDefaultName tells whether a name is one of the built-in labels or the generic default.
 */
package cz.rentalio.dogtrace.gps.map.waypoints;

import cz.rentalio.dogtrace.gps.R;

import java.util.ArrayList;
import java.util.Arrays;

public enum WaypointType {
    DEFAULT("Waypoint", R.mipmap.point_icon_0),
    TRACE("Trace", R.mipmap.point_icon_1),
    BLOOD("Blood", R.mipmap.point_icon_2),
    BOAR("Wild boar", R.mipmap.point_icon_3),
    DEER("Deer", R.mipmap.point_icon_4),
    CAR("Car", R.mipmap.point_icon_5),
    BUILDING("Building", R.mipmap.point_icon_6),
    HIGHSEAT("High seat", R.mipmap.point_icon_7),
    TRAILCAMERA("Trail camera", R.mipmap.point_icon_8);


    private final String name;
    private final int iconRes;

    public static String getDefaultName() {
        return "Point";
    }

    /**
     * Returns a new mutable list on each call, so callers may change it without affecting the
     * enum.
     */
    public static ArrayList<WaypointType> all() {
         return new ArrayList<>(Arrays.asList(WaypointType.values()));
    }

    public static ArrayList<Integer> icons() {
        ArrayList<Integer> icons = new ArrayList<>();

        for (WaypointType waypointType : all()) {
            icons.add(waypointType.getIconRes());
        }

        return icons;
    }

    /**
     * Matching is exact and case-sensitive; a null name gives false because equals on a non-null
     * string never matches null.
     */
    public static boolean isDefaultName(String name) {
        if (getDefaultName().equals(name)) {
            return true;
        }

        for (WaypointType waypointType : all()) {
            if (waypointType.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when no kind uses the ID, so callers must handle a missing match.
     */
    public static WaypointType findByIconID(int iconID) {
        for (WaypointType waypointType : all()) {
            if (waypointType.getIconRes() == iconID) {
                return waypointType;
            }
        }
        return null;
    }

    WaypointType(String name, int iconRes) {
        this.name = name;
        this.iconRes = iconRes;
    }

    public String getName() {
        return name;
    }

    public int getIconRes() {
        return iconRes;
    }

}
