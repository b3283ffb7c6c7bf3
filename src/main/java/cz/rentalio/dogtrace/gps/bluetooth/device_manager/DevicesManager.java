/*
 * Holds device state for the whole app: a map from device id to a collar count recorded by
 * initDevice, and edits to hunter and collar settings written into Settings.Data and saved. The
 * instance is kept on the Dogtrace application object, and the static instance methods only return
 * that field. getHunter prefers the properties of a simulated recording when BluetoothInputManager
 * provides one. getHunterEdit always returns the stored hunter settings that edit changes.
 */
package cz.rentalio.dogtrace.gps.bluetooth.device_manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;

import com.google.gson.Gson;

import cz.rentalio.dogtrace.gps.Dogtrace;
import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.bluetooth.data.BluetoothInputManager;
import cz.rentalio.dogtrace.gps.bluetooth.data.models.RecordedHand;
import cz.rentalio.dogtrace.gps.settings.Settings;
import cz.rentalio.dogtrace.gps.settings.model.device.AbstractDeviceSettings;
import cz.rentalio.dogtrace.gps.settings.model.device.DeviceSettings;
import cz.rentalio.dogtrace.gps.settings.model.device.HunterSettings;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Random;

public class DevicesManager {

    /**
     * Declared as HashMap but backed by LinkedHashMap, so iteration follows first insertion;
     * putting an existing id replaces its value without moving it.
     */
    HashMap<Integer, Integer> connectedDevices = new LinkedHashMap<>();

    private Context context;
    private final Gson gson;
    private final Settings.Data settings;

    public DevicesManager(Context context) {
        this.context = context;
        this.gson = new Gson();
        this.settings = Settings.get();
    }

    public static DevicesManager instance(Activity activity) {
        // Throws ClassCastException if the application object is not a Dogtrace.
        return ((Dogtrace)activity.getApplication()).deviceManager;
    }

    public static DevicesManager instance(Context context) {
        return ((Dogtrace)context.getApplicationContext()).deviceManager;
    }

    public HashMap<Integer, Integer> getConnectedDevices() {
        return connectedDevices;
    }

    public void initDevice(int deviceId, int lastCollars) {
        connectedDevices.put(deviceId, lastCollars);
    }

    public DeviceSettings getDeviceInfo(int deviceId) {
        return settings.getDeviceSettings(context, deviceId);
    }

    public static int getRandomColor(Context context) {
        String colors[] = context.getResources().getStringArray(R.array.colors);
        // Picks one entry of R.array.colors uniformly at random; an empty array makes nextInt
        // throw IllegalArgumentException.
        return Color.parseColor(colors[new Random().nextInt(colors.length)]);
    }

    public void clearCache() {
        connectedDevices.clear();
    }

    /**
     * Null input is ignored. For a HunterSettings only its colour and name are copied onto the
     * stored hunter. Any other settings object replaces the entry under its device id. Both paths
     * save immediately.
     */
    public void edit(AbstractDeviceSettings data) {
        if (data == null) {
            return;
        }

        if (data instanceof HunterSettings) {
            //hunter
            HunterSettings hunter = this.settings.getHunter();
            hunter.setColor(data.getColor());
            hunter.setName(data.getName());
            this.settings.save(context);
        } else {
            //animals
            this.settings.getDevices().put(data.getDeviceId(), (DeviceSettings) data);
            this.settings.save(context);
        }
    }

    public HunterSettings getHunter() {
        // When a simulated recording is present, its hunter properties are used instead of the
        // stored ones.
        RecordedHand hand = BluetoothInputManager.getSimulatedLocation();
        if (hand != null) {
            return hand.getProperties();
        } else {
            return getHunterEdit();
        }
    }

    public HunterSettings getHunterEdit() {
        return settings.getHunter();
    }
}
