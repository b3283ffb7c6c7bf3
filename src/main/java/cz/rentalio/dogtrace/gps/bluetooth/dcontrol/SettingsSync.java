/*
 * Builds settings and command packets for collars and sends them over Bluetooth as 13-value
 * writes. A Request collects settings through chained put calls, most of which shift values up by
 * one so that an untouched field stays 0. writeSettings sends one Request to its device;
 * writeAllSettings reuses a single Request for every known collar on a background thread, moving
 * the sync state from applying to waiting for a response. writeCommand sends a packet that is zero
 * apart from the command code and its data.
 */
package cz.rentalio.dogtrace.gps.bluetooth.dcontrol;

import android.content.Context;

import cz.rentalio.dogtrace.gps.bluetooth.BluetoothService;
import cz.rentalio.dogtrace.gps.bluetooth.Notification;
import cz.rentalio.dogtrace.gps.bluetooth.data.BluetoothInputManager;
import cz.rentalio.dogtrace.gps.bluetooth.data.models.Collar;

public class SettingsSync {

    public static Request createRequest(int deviceid) {
        return new Request(deviceid);
    }

    /**
     * A Request made without a device id must get setDeviceId before writeSettings, or getDeviceId
     * throws IllegalStateException.
     */
    public static Request createRequest() {
        return new Request();
    }

    public static void writeSettings(Request request) {
        // Slots 2–11 carry the settings in fixed order; the last two, command and data, are sent
        // as 0.
        BluetoothService.writeBytesToWriteCharacteristic(request.getDeviceId(), request.shockLevel, request.tone, request.led,
                request.shockSettings, request.moveSens, request.moveDelay, request.huntRadius,
                request.huntTime, request.volume1, request.volume2, 0, 0);
    }

    public static void writeAllSettings(final Context c, final Request request) {
        // Every collar is marked as applying settings before the first write is sent.
        SettingsSyncKt.newStateForAll(SettingsSyncKt.SyncState.APPLYING_SETTINGS);

        new Thread("writeAllSettingsThread") {
            @Override
            public void run() {
                for (Collar collar : BluetoothInputManager.getCollarsList()) {
                    try {
                        // A 300 ms pause comes before each collar's write, so sending to three
                        // collars takes at least 900 ms; an interrupt only cuts one pause short.
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                    }
                    // The same Request is re-targeted for each collar, so every collar receives
                    // identical settings.
                    writeSettings(request.setDeviceId(collar.getDeviceId()));
                }
                // Reached only after the last collar is written; with no collars the state moves
                // straight to waiting.
                SettingsSyncKt.newStateForAll(SettingsSyncKt.SyncState.WAITING_FOR_RESPONSE);
            }
        }.start();
    }

    public static void writeCommand(Command command, int data, int deviceid) {
        // The command is recorded as the last one sent before the packet goes out.
        Notification.setLastCommand(command);
        // Every settings slot is 0; the command code goes in the twelfth value and its data in the
        // thirteenth.
        BluetoothService.writeBytesToWriteCharacteristic(deviceid, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, command.getValue(), data);
    }

    public static void writeCommand(Command command, int data) {
        // Sends with device id 0.
        writeCommand(command, data, 0);
    }

    public static class Request {
        int shockLevel = 0;
        int tone = 0;
        int  led = 0;
        int shockSettings = 0;
        int moveSens = 0;
        int moveDelay = 0;
        int huntRadius = 0;
        int huntTime = 0;
        int volume1 = 0;
        int volume2 = 0;
        int cmd = 0;
        int data = 0;

        private Integer deviceId;

        Request() {}

        Request(int id) {
            this.deviceId = id;
        }

        public Integer getDeviceId() {
            if (deviceId == null) throw new IllegalStateException();
            return deviceId;
        }

        public Request setDeviceId(int deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Request putDControl(int shockLevel, int shockSettings, int tone, int led) {
            // These four values are stored as given, with no offset.
            this.shockLevel = shockLevel;
            this.shockSettings = shockSettings;
            this.tone = tone;
            this.led = led;

            return this;
        }

        public Request putMove(int moveSens, int moveDelay) {
            // Indices are shifted by one, so index 0 goes out as 1 and the default 0 stays
            // distinct from it.
            this.moveSens = moveSens + 1;
            this.moveDelay = moveDelay + 1;
            return this;
        }

        public Request putHunt(int huntRadius, int huntTime) {
            this.huntRadius = huntRadius + 1;
            // Time is sent in 30-unit steps plus one, using integer division: 90 gives 4, and 45
            // gives 2.
            this.huntTime = huntTime / 30 + 1;
            return this;
        }

        public Request putVolume(int volume1, int volume2) {
            this.volume1 = volume1 + 1;
            this.volume2 = volume2 + 1;
            return this;
        }
    }

    public enum Command {
        /**
         * The number given to each command is the value placed in the packet's command slot.
         */
        CHANNEL_SWITCH(1),
        VOLUME_SETTINGS(2),
        DATA_UPDATE(3),
        HAND_LOCATION_COMUNCATION(4),
        BEEPER_MODE(5);

        private final int value;

        Command(int i) {
            value = i;
        }

        public int getValue() {
            return value;
        }
    }
}
