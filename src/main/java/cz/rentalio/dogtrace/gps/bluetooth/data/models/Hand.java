/*
 * Carries the handheld transmitter's own readings (version, battery, radio channel and volume) on
 * top of the location fields inherited from LocationData. Battery codes are mapped to a
 * BatteryStatus when set. Setting the channel also updates the shared hunter record in
 * DevicesManager, so it needs a Context.
 */
package cz.rentalio.dogtrace.gps.bluetooth.data.models;

import android.content.Context;

import cz.rentalio.dogtrace.gps.bluetooth.data.models.statuses.BatteryStatus;
import cz.rentalio.dogtrace.gps.bluetooth.device_manager.DevicesManager;
import cz.rentalio.dogtrace.gps.location.model.LocationData;

/**
 * objekt nacitaný ze vysilacky - ruky
 */
public class Hand extends LocationData {

    private int version = 0;
    private BatteryStatus batteryStatus = BatteryStatus.UNKNOWN;
    private int channel;
    private int volume;

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Maps the raw code to a BatteryStatus immediately; getBatteryStatus falls back to UNKNOWN if
     * that mapping gave null.
     */
    public void setBattery(int status) {
        this.batteryStatus = BatteryStatus.get(status);
    }

    public BatteryStatus getBatteryStatus() {
        return batteryStatus == null ? BatteryStatus.UNKNOWN : batteryStatus;
    }

    public int getVersion() {
        return version;
    }

    /**
     * Channel 0 is recorded on the shared hunter as "A" and every other value as "B", before the
     * raw value is stored.
     */
    public void setChannel(Context context, int channel) {
        DevicesManager.instance(context).getHunter().setLastChannel(channel == 0 ? "A" : "B");
        this.channel = channel;
    }

    public int getChannel() {
        return channel;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public int getVolume() {
        return volume;
    }

    @Override
    public String toString() {
        return "Hand{" +
                "version=" + version +
                ", batteryStatus=" + batteryStatus +
                ", channel=" + channel +
                ", volume=" + volume +
                '}';
    }

}
