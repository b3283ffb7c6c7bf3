package cz.rentalio.dogtrace.gps.settings.model.device.alerts;

import cz.rentalio.dogtrace.gps.bluetooth.data.BluetoothInputManager;
import cz.rentalio.dogtrace.gps.bluetooth.data.models.Collar;

import java.io.Serializable;

public class BoarHuntingAlertSettings extends AbstractAlertSettings implements Serializable {
    /**
     * Radius is a key 1 to 9 (5 m to 60 m); time is in seconds, in steps of 30.
     */
    private int radius = 1;
    private int time = 0;

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    /**
     * returns radius from the connected collar, or the stored value if there is none
     */
    public int getRadius(int id) {
        Collar collar = BluetoothInputManager.getCollar(id);
        if (collar == null) {
            return radius;
        }
        return collar.getHuntRadius();
    }

    /**
     * returns time from the connected collar, or the stored value if there is none
     */
    public int getTime(int id) {
        Collar collar = BluetoothInputManager.getCollar(id);
        if (collar == null) {
            return time;
        }
        return collar.getHuntTime();
    }
}
