/*
 * Keeps the saved geofences and which one is selected, identified by id rather than by reference;
 * a null selection means geofencing is off.
 */
package cz.rentalio.dogtrace.gps.settings.model;

import java.util.ArrayList;

public class GeofencesSettings {

    private Long selected = null;
    private ArrayList<GeofenceSettings> saved = new ArrayList<>();

    void select(GeofenceSettings geofenceSettings) {
        this.selected = geofenceSettings.getId();
    }

    boolean isSelected(GeofenceSettings geofenceSettings) {
        if (this.selected == null) {
            return false;
        } else {
            // The Long is unboxed here, so the ids are compared by value.
            return this.selected == geofenceSettings.getId();
        }
    }

    public void disable() {
        this.selected = null;
    }

    public boolean isDisabled() {
        return this.selected == null;
    }

    public GeofenceSettings getSelected() {
        // Returns null when disabled, or when no saved geofence has the selected id, for example
        // after that geofence was removed from the list while still selected.
        return find(selected);
    }

    private GeofenceSettings find(Long selected) {
        if (selected == null) return null;
        for (GeofenceSettings item : saved) {
            if (item.getId() == selected) return item;
        }
        return null;
    }

    public ArrayList<GeofenceSettings> getSaved() {
        // Returns the live list, so edits change the saved geofences directly.
        return saved;
    }

}
