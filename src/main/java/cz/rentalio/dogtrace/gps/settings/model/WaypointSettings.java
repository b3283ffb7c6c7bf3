/*
 * A user map waypoint with a name, icon resource, position, color and enabled flag, usable
 * directly as an item in the oscim marker layer through MarkerInterface. Its id is a hash of its
 * contents, computed on first request. Setting the icon can also rename the waypoint while its
 * name is still a default one.
 */
package cz.rentalio.dogtrace.gps.settings.model;

import android.graphics.Color;

import com.google.android.gms.maps.model.LatLng;

import cz.telvotor.uiutils.TextExtensionsKt;
import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.map.waypoints.WaypointType;

import org.oscim.core.GeoPoint;
import org.oscim.layers.marker.MarkerInterface;
import org.oscim.layers.marker.MarkerSymbol;

public class WaypointSettings implements MarkerInterface {

    private String id;
    private String name = "Point";
    private int icon = R.mipmap.point_icon_0;
    private LatLng latLng = new LatLng(0, 0);
    /**
     * "#303030" parses to opaque dark grey, the int -13619152.
     */
    private int color = Color.parseColor("#303030");
    private boolean enabled = true;

    public WaypointSettings() {
    }

    public WaypointSettings(LatLng latLng) {
        this.latLng = latLng;
    }

    public WaypointSettings(String name, int icon, LatLng latLng, int color) {
        this.name = name;
        this.icon = icon;
        this.latLng = latLng;
        this.color = color;
    }

    public String getId() {
        // Computed once and cached, so later edits to the name, icon, position or color keep the
        // old id. With the defaults, the hashed text is "Point", the icon id, "lat/lng: (0.0,0.0)"
        // and "-13619152" joined together.
        if (id == null) id = TextExtensionsKt.md5(name + icon + latLng.toString() + color);
        return id;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public int getColor() {
        return color;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void switchEnabled() {
        this.enabled = !this.enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setIcon(int icon) {
        this.icon = icon;
        // Only a default name follows the icon; a name the user typed stays. If no type matches
        // the icon, the icon still changes but the name does not.
        if (WaypointType.isDefaultName(name)) {
            WaypointType type = WaypointType.findByIconID(icon);
            if (type == null) return;
            this.name = type.getName();
        }
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public GeoPoint getPoint() {
        // Builds a new GeoPoint on every call, so a changed latLng shows on the next read.
        return new GeoPoint(latLng.latitude, latLng.longitude);
    }

    @Override
    public MarkerSymbol getMarker() {
        return null;
    }
}
