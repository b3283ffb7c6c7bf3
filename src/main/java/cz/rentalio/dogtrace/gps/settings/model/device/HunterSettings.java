/*
 * A plain holder for the hunter's marker settings, whose defaults stand until a setter changes
 * them. Settings.Data keeps one instance, writes it to preferences as Gson JSON, and adds its JSON
 * to the map rendering signature, so changing any field here also changes that signature.
 */
package cz.rentalio.dogtrace.gps.settings.model.device;

import android.graphics.Color;

import java.io.Serializable;

/**
 * The hunter's own marker and track: name, colour, the hand's channel and whether the hand
 * shares its GPS position. The hunter's device id is -4.
 */
public class HunterSettings extends AbstractDeviceSettings implements Serializable {
    private int deviceId = -4;
    private String name = "my_location";
    private int color = Color.BLUE;
    private String lastChannel = "?";
    /**
     * Gson stores each field under its own name, so renaming this field or the others loses the
     * value already saved in preferences; it starts false.
     */
    private boolean locationComunication;

    @Override
    public int getDeviceId() {
        return deviceId;
    }

    @Override
    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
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

    @Override
    public String getLastChannel() {
        return lastChannel;
    }

    @Override
    public void setLastChannel(String channel) {
        this.lastChannel = channel;
    }

    public boolean isLocationComunicationEnabled() {
        return locationComunication;
    }

    public void setLocationComunication(boolean locationComunication) {
        this.locationComunication = locationComunication;
    }
}
