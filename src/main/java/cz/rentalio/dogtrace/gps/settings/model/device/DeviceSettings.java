/*
 * Concrete settings record for one tracked device: its d-control and alert settings, name, color,
 * volumes, last channel and a hidden flag. The integer device id selects both the default label in
 * createName and the category in getType. Both test the same ranges in the same order, so they
 * must be changed together. Leading digits of the id also affect getLastChannel and
 * isWithoutUpdateTimeChange.
 */
package cz.rentalio.dogtrace.gps.settings.model.device;

import android.content.Context;
import android.graphics.Color;

import cz.rentalio.dogtrace.gps.bluetooth.device_manager.DevicesManager;
import cz.rentalio.dogtrace.gps.settings.model.device.alerts.AlertsSettings;

import java.util.Locale;

public class DeviceSettings extends AbstractDeviceSettings {
    private int deviceId = -2;
    private DControlSettings dcontrol = new DControlSettings();
    private AlertsSettings alerts = new AlertsSettings();
    private String name = "Unknown";
    private int color = Color.BLACK;
    private int trainingVolume;
    private int locateVolume;
    private String lastChannel = "?";
    /**
     * Transient, so not part of the persisted state; each new instance starts with false.
     */
    private transient boolean initSucces = false;
    private boolean hidden;

    public DeviceSettings() {
    }

    /**
     * Starts from the field defaults, then sets a color picked by DevicesManager, the given id,
     * and an empty name in place of the "Unknown" default.
     */
    public static DeviceSettings newFromId(Context context, int id) {
        DeviceSettings deviceSettings = new DeviceSettings();
        deviceSettings.setColor(DevicesManager.getRandomColor(context));
        deviceSettings.setDeviceId(id);
        deviceSettings.setName("");
        return deviceSettings;
    }

    /**
     * Branches are checked in order, so -6 wins first. For example, (-6, 2) gives "Myloc 2",
     * (0x7fffff80, 1) gives "Point 1" and (500, 3) gives "Hand 3". Zero, other negative ids and
     * ids from 1000000 up to 0x7fffff7f all give "Dog n". The number is formatted with the default
     * locale.
     */
    public static String createName(int deviceId, int number) {
        if (deviceId == -6) {
            return String.format(Locale.getDefault(), "Myloc %d", number);
        } else if (deviceId > 0x7fffff7f) {
            return String.format(Locale.getDefault(), "Point %d", number);
        } else if (deviceId > 0 && deviceId < 1000000) {
            return String.format(Locale.getDefault(), "Hand %d", number);
        } else {
            return String.format(Locale.getDefault(), "Dog %d", number);
        }
    }

    @Override
    public int getDeviceId() {
        return deviceId;
    }

    @Override
    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public DControlSettings getDcontrol() {
        return dcontrol;
    }

    public AlertsSettings getAlerts() {
        return alerts;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Same branch order and limits as createName, but returns a category key instead of a label;
     * only ids above 0x7fffff7f yield "waypoint".
     */
    public String getType() {
        if (deviceId == -6) {
            return "my_location";
        } else if (deviceId > 0x7fffff7f) {
            return "waypoint";
        } else if (deviceId > 0 && deviceId < 1000000) {
            return "hunter";
        } else {
            return "dog";
        }
    }

    public void setTrainingVolume(int trainingVolume) {
        this.trainingVolume = trainingVolume;
    }

    public int getTrainingVolume() {
        return trainingVolume;
    }

    public void setLocateVolume(int locateVolume) {
        this.locateVolume = locateVolume;
    }

    public int getLocateVolume() {
        return locateVolume;
    }

    @Override
    public void setLastChannel(String lastChannel) {
        this.lastChannel = lastChannel;
    }

    @Override
    public String getLastChannel() {
        // Compares decimal text prefixes, so ids such as 89, 890 or 901234 always report "A!"
        // whatever channel was stored. Negative ids never match because their text starts with a
        // minus sign.
        if (startsIdWith(89) || startsIdWith(90)) {
            return "A!";
        } else {
            return lastChannel;
        }
    }

    public void setInitSucces(boolean initSucces) {
        this.initSucces = initSucces;
    }

    public boolean getInitSuccess() {
        return initSucces;
    }

    /**
     * True for ids whose decimal text begins with 89, 90 or 91, or for ids in the waypoint range;
     * e.g. 9112 qualifies, while 9 and 19 do not.
     */
    public boolean isWithoutUpdateTimeChange() {
        return startsIdWith(89) || startsIdWith(90) || startsIdWith(91) || getType().equals("waypoint");
    }

    private boolean startsIdWith(int id) {
        return String.valueOf(getDeviceId()).startsWith(String.valueOf(id));
    }
    
    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
