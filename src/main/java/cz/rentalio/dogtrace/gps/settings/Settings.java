package cz.rentalio.dogtrace.gps.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import cz.rentalio.dogtrace.gps.bluetooth.ConnectionManager;
import cz.rentalio.dogtrace.gps.bluetooth.data.BluetoothInputManager;
import cz.rentalio.dogtrace.gps.bluetooth.data.models.Collar;
import cz.rentalio.dogtrace.gps.settings.model.CompassSettings;
import cz.rentalio.dogtrace.gps.settings.model.DebugSettings;
import cz.rentalio.dogtrace.gps.settings.model.GeofencesSettings;
import cz.rentalio.dogtrace.gps.settings.model.GlobalAlertSettings;
import cz.rentalio.dogtrace.gps.settings.model.MarkersSettings;
import cz.rentalio.dogtrace.gps.settings.model.RecordSettings;
import cz.rentalio.dogtrace.gps.settings.model.WaypointSettings;
import cz.rentalio.dogtrace.gps.settings.model.device.DeviceSettings;
import cz.rentalio.dogtrace.gps.settings.model.device.HunterSettings;
import cz.rentalio.dogtrace.gps.settings.model.enums.Hunting;
import cz.telvotor.uiutils.TextExtensionsKt;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The app's settings: one {@link Data} object, kept as Gson JSON in the default SharedPreferences.
 * {@link #init} loads it, {@link #save} writes it back and tells the save listeners.
 */
public class Settings {
    private static final String PREFERENCES_KEY = "settings";

    /**
     * The protocol version the connected hand reports; runtime only.
     */
    public static int handVersion = 0;

    private static Data data = new Data();
    private static final ArrayList<SettingsSaveListener> saveListeners = new ArrayList<>();

    public static void init(Context context) {
        String json = PreferenceManager.getDefaultSharedPreferences(context).getString(PREFERENCES_KEY, null);
        if (json == null) return;
        try {
            Data loaded = new Gson().fromJson(json, Data.class);
            if (loaded != null) data = loaded;
        } catch (JsonParseException e) {
            // Unreadable settings are replaced by the defaults on the next save.
            e.printStackTrace();
        }
    }

    public static Data get() {
        return data;
    }

    public static void save(Context context) {
        data.save(context);
    }

    public static void addSaveListener(SettingsSaveListener listener) {
        saveListeners.add(listener);
    }

    public static void removeSaveListener(SettingsSaveListener listener) {
        saveListeners.remove(listener);
    }

    /**
     * Changes whenever a setting that the map's markers and tracks are drawn from changes.
     */
    public static String createSignatureForMapRenderingSettings() {
        Gson gson = new Gson();
        String json = gson.toJson(data.markers) + gson.toJson(data.hunter) + gson.toJson(data.devices)
                + data.hunting + data.debug.isMarkersBackground();
        return TextExtensionsKt.md5(json);
    }

    public interface SettingsSaveListener {
        void onSaved();
    }

    public static class Data {
        private DebugSettings debug = new DebugSettings();
        private RecordSettings recorder = new RecordSettings();
        private HunterSettings hunter = new HunterSettings();
        private MarkersSettings markers = new MarkersSettings();
        private CompassSettings compass = new CompassSettings();
        private GeofencesSettings geofences = new GeofencesSettings();
        private ArrayList<WaypointSettings> waypoints = new ArrayList<>();
        private HashMap<Integer, DeviceSettings> devices = new HashMap<>();
        private GlobalAlertSettings globalAlertSettings = new GlobalAlertSettings();
        private Hunting hunting = Hunting.DISABLED;
        private boolean screenTimeout = false;
        private int selectedMap = 1;
        private String lastRequestedChannel = "A";
        /**
         * False while the hand's menu is open; the hand sends it again, so it is not kept.
         */
        private transient boolean enabled = true;

        public void save(Context context) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            String json;
            synchronized (this) {
                json = new Gson().toJson(this);
            }
            preferences.edit().putString(PREFERENCES_KEY, json).apply();
            for (SettingsSaveListener listener : new ArrayList<>(saveListeners)) {
                listener.onSaved();
            }
        }

        public DebugSettings getDebug() {
            return debug;
        }

        public RecordSettings getRecorder() {
            return recorder;
        }

        public HunterSettings getHunter() {
            return hunter;
        }

        public MarkersSettings getMarkers() {
            return markers;
        }

        public void clearMarkers() {
            markers = new MarkersSettings();
        }

        public CompassSettings getCompass() {
            return compass;
        }

        public GeofencesSettings getGeofences() {
            return geofences;
        }

        public ArrayList<WaypointSettings> getWaypoints() {
            return waypoints;
        }

        public void setWaypoints(ArrayList<WaypointSettings> waypoints) {
            this.waypoints = waypoints;
        }

        public HashMap<Integer, DeviceSettings> getDevices() {
            return devices;
        }

        /**
         * Never null: a device seen for the first time gets new settings, which are kept. Collar
         * reads arrive on several IO threads at once; one at a time, or a new collar's colour is
         * drawn twice and the one it was first shown in is lost.
         */
        public synchronized DeviceSettings getDeviceSettings(Context context, int deviceId) {
            DeviceSettings settings = devices.get(deviceId);
            if (settings == null) {
                settings = DeviceSettings.newFromId(context, deviceId);
                devices.put(deviceId, settings);
            }
            return settings;
        }

        /**
         * The settings of the collar in the given slot of the hand (counted from 0), or null when the slot is empty.
         */
        public DeviceSettings getDeviceSettingsAtPosition(Context context, int position) {
            // the collars are kept under their ids, which count from 1
            Collar collar = BluetoothInputManager.getCollarAt(position + 1);
            return collar == null ? null : getDeviceSettings(context, collar.getDeviceId());
        }

        public GlobalAlertSettings getGlobalAlertSettings() {
            return globalAlertSettings;
        }

        public Hunting getHunting() {
            return hunting;
        }

        public void setHunting(Context context, Hunting hunting) {
            this.hunting = hunting;
            save(context);
        }

        public boolean isScreenTimeout() {
            return screenTimeout;
        }

        public void setScreenTimeout(boolean screenTimeout) {
            this.screenTimeout = screenTimeout;
        }

        public int getSelectedMap() {
            return selectedMap;
        }

        public void setSelectedMap(int selectedMap) {
            this.selectedMap = selectedMap;
        }

        public String getLastRequestedChannel() {
            return lastRequestedChannel;
        }

        public void setLastRequestedChannel(String lastRequestedChannel) {
            this.lastRequestedChannel = lastRequestedChannel;
        }

        public boolean getEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        /**
         * Settings can be sent only while the hand is connected and not in its menu.
         */
        public boolean isEnabled(Context context) {
            return enabled && ConnectionManager.INSTANCE.getStatus().isConnected();
        }
    }
}
