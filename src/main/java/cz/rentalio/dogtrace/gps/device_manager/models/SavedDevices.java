/*
 * Plain holder that DevicesManager converts to and from JSON with Gson. saved keeps per-device
 * details and actual keeps per-slot entries. The setters store the given lists as is.
 */
package cz.rentalio.dogtrace.gps.device_manager.models;

import java.util.ArrayList;

/**
 * SavedDevices
 * This class contains complete information about saved animals
 */
public class SavedDevices{
    private ArrayList<SavedDevicesDetail> saved;
    private ArrayList<ActualDevice> actual;

    public ArrayList<SavedDevicesDetail> getSaved() {
        return saved;
    }

    public void setSaved(ArrayList<SavedDevicesDetail> saved) {
        this.saved = saved;
    }

    public ArrayList<ActualDevice> getActual() {
        return actual;
    }

    public void setActual(ArrayList<ActualDevice> actual) {
        this.actual = actual;
    }
}
