/*
 * A Hand restored from a recording that carries the hunter's HunterSettings; Collar(LocationData)
 * takes its map color from them.
 */
package cz.rentalio.dogtrace.gps.bluetooth.data.models;

import cz.rentalio.dogtrace.gps.settings.model.device.HunterSettings;

/**
 * objekt nacitaný z nahravaného zaznamu
 */
public class RecordedHand extends Hand {

    private HunterSettings properties;

    public HunterSettings getProperties() {
        return properties;
    }

    public void setProperties(HunterSettings properties) {
        this.properties = properties;
    }

}
