/*
 * A single saved geofence, made of a name, an outline stored as Coords, and an id. Selection is
 * not kept on the geofence itself: select and isSelected go through the global Settings geofence
 * list, which stores only the id.
 */
package cz.rentalio.dogtrace.gps.settings.model;

import com.google.android.gms.maps.model.LatLng;

import cz.rentalio.dogtrace.gps.location.model.Coords;
import cz.rentalio.dogtrace.gps.settings.Settings;

import java.util.ArrayList;
import java.util.Random;

public class GeofenceSettings {

    private ArrayList<Coords> latLngs = new ArrayList<>();
    private String name = "";
    /**
     * A new random value for each instance. Selection matches on this id alone, so two geofences
     * sharing an id would both report as selected.
     */
    private long id = new Random().nextLong();

    public GeofenceSettings() {}

    public GeofenceSettings(ArrayList<Coords> latLngs, String name) {
        this.latLngs = latLngs;
        this.name = name;
    }

    /**
     * Builds a new LatLng list on every call, so changes to the returned list do not reach the
     * stored Coords.
     */
    public ArrayList<LatLng> getLatLngs() {
        ArrayList<LatLng> latLngs = new ArrayList<>();
        for (Coords coords : this.latLngs) {
            latLngs.add(coords.toLatLng());
        }
        return latLngs;
    }

    public void setLatLngs(ArrayList<Coords> latLngs) {
        this.latLngs = latLngs;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public void select() {
        Settings.get().getGeofences().select(this);
    }

    public boolean isSelected() {
        return Settings.get().getGeofences().isSelected(this);
    }

}
