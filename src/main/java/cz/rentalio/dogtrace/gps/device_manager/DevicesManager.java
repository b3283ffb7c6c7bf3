/*
 * Keeps the per-slot device list and a remembered per-device-id record of name, color and type.
 * Both live in one SavedDevices object stored as JSON in default preferences. initActualDevices
 * builds 14 empty slots. initDevice fills a slot when a collar reports a device, reusing
 * remembered details or making defaults. edit copies user changes back into slots and the
 * remembered records. Persisted changes go through save().
 */
package cz.rentalio.dogtrace.gps.device_manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import cz.rentalio.dogtrace.gps.Dogtrace;
import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.device_manager.models.ActualDevice;
import cz.rentalio.dogtrace.gps.device_manager.models.SavedDevices;
import cz.rentalio.dogtrace.gps.device_manager.models.SavedDevicesDetail;
import cz.rentalio.dogtrace.gps.models.Collar;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class DevicesManager {
    private final SharedPreferences preferences;
    private final Gson gson;
    /**
     * Holds the actual slot list and the saved per-device list. It stays null after load when
     * nothing is stored, until initActualDevices creates it.
     */
    private SavedDevices data;
    private Context context;

    /**
     * Both lookups cast the application to Dogtrace and return its deviceManager field.
     */
    public static DevicesManager instance(Activity activity) {
        return ((Dogtrace) activity.getApplication()).deviceManager;
    }

    public static DevicesManager instance(Context context) {
        return ((Dogtrace) context.getApplicationContext()).deviceManager;
    }

    public DevicesManager(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.context = context;
        gson = new Gson();
        // After load, data may still be null on first run; initActualDevices must run before
        // methods that read data.
        load();
    }

    private void load() {
        // The same key is used by load, save and the first-run check in initActualDevices.
        String json = preferences.getString("saved_animals_data", null);
        data = gson.fromJson(json, SavedDevices.class);
    }

    private void save() {
        preferences.edit().putString("saved_animals_data", gson.toJson(data)).apply();
    }

    public ArrayList<ActualDevice> getActualDevices() {
        ArrayList<ActualDevice> actual = new ArrayList<>();
        // Needs data and its actual list set. Slots still typed "empty" are left out.
        for (ActualDevice animal : data.getActual()) {
            if (!animal.getType().equals("empty"))
                actual.add(animal);
        }
        return actual;
    }

    public ActualDevice getAnimalInfo(int id) {
        // Slot ids are 1-based: id 1 reads index 0, id 14 reads index 13.
        return data.getActual().get(id - 1);
    }


    public void initDevice(Collar collar) {
        int newDeviceId = collar.getDeviceId();
        int collarId = collar.getId();
        String type = collar.getType();
        // The three early returns skip the unset id -1, absent data, and a slot already showing
        // this device. Repeated reports of the same device therefore don't pick a new color or
        // rewrite preferences.
        if (newDeviceId == -1)
            return;
        if (data==null)
            return;
        // collarId is the 1-based slot id, as in getAnimalInfo.
        ActualDevice tmpDevice = data.getActual().get(collarId - 1);
        if (tmpDevice.getLastDeviceId() == newDeviceId)
            return;
        int devCachePosition = positionInCache(newDeviceId);
        // Unknown device: it gets a color no slot is using, the collar's type, and a default name
        // from type and slot. A dog in slot 3, for example, becomes "Dog 3". It is then remembered
        // in saved.
        if (devCachePosition == -1) {
            tmpDevice.setLastDeviceId(newDeviceId);
            tmpDevice.setColor(getRandomColor());
            tmpDevice.setType(type);
            switch (type) {
                case "dog":
                    tmpDevice.setName(String.format(Locale.getDefault(), "Dog %d", collarId));
                    break;
                case "bird":
                    tmpDevice.setName(String.format(Locale.getDefault(), "Bird %d", collarId));
                    break;
                case "waypoint":
                    tmpDevice.setName(String.format(Locale.getDefault(), "Point %d", collarId));
                    break;
                case "hunter":
                    tmpDevice.setName(String.format(Locale.getDefault(), "Hand %d", collarId));
                    break;
                default:
                    tmpDevice.setName(String.format(Locale.getDefault(), "??? %d", collarId));
            }
            addDeviceToCache(tmpDevice);
        } else {
            // Known device: the slot takes the remembered name, color and type, so the collar's
            // reported type is not used here.
            SavedDevicesDetail device = data.getSaved().get(devCachePosition);
            tmpDevice.setLastDeviceId(newDeviceId);
            tmpDevice.setColor(device.getColor());
            tmpDevice.setName(device.getName());
            tmpDevice.setType(device.getType());
        }
        save();
    }

    public void initActualDevices() {
        String nullData = null;
        // Decides first run from stored preferences, not from data. When JSON exists, the loaded
        // object and its saved list are kept.
        String savedAnimalsData = PreferenceManager.getDefaultSharedPreferences(context).getString("saved_animals_data", nullData);
        if (savedAnimalsData == null) {
            data = new SavedDevices();
        }
        ActualDevice tmpDevice;
        ArrayList<ActualDevice> actualDevicesCache = new ArrayList<>();
        // Builds 14 empty slots with ids 1 to 14, lastDeviceId -1 and color 0, replacing whatever
        // slot list data held.
        for (int i = 0; i < 7 * 2; i++) {
            tmpDevice = new ActualDevice();
            tmpDevice.setName(context.getString(R.string.settings_devices_nodevice));
            tmpDevice.setLastDeviceId(-1);
            tmpDevice.setId(i+1);
            tmpDevice.setType("empty");
            tmpDevice.setColor(0);
            actualDevicesCache.add(tmpDevice);
        }
        data.setActual(actualDevicesCache);
        // Only first run writes here; otherwise the new empty slots stay in memory until the next
        // save.
        if (savedAnimalsData == null) {
            ArrayList<SavedDevicesDetail> devicesCache = new ArrayList<>();
            data.setSaved(devicesCache);
            save();
        }
    }

    private int getRandomColor() {
        // Draws palette entries at random until it finds one that no slot currently uses.
        String[] stringArray = context.getResources().getStringArray(R.array.colors);
        int colorInt;
        do {
            Random rnd = new Random();
            // The index covers 0 to length-1.
            colorInt = Color.parseColor(stringArray[rnd.nextInt(stringArray.length)]);
        }
        while (isColorUsed(colorInt));
        return colorInt;
    }

    private boolean isColorUsed(int color) {
        for (ActualDevice device : data.getActual()) {
            if (device.getColor() == color) {
                return true;
            }
        }
        return false;
    }

    public void clearCache() {
        // Rebuilds the slot list as empty while keeping the remembered per-device records.
        data.getActual().clear();
        initActualDevices();
    }

    public void edit(ActualDevice editedColar) {
        for (ActualDevice device : data.getActual()) {
            // Matches by device id, not slot id, so every slot showing that device is updated. Its
            // saved record is updated too; the type is left as it was.
            if (device.getLastDeviceId() == editedColar.getLastDeviceId()) {
                device.setName(editedColar.getName());
                device.setColor(editedColar.getColor());
                addDeviceToCache(device);
            }
        }
        save();
    }

    private void addDeviceToCache(ActualDevice device) {
        // Upserts the saved record keyed by device id: an existing one is updated in place,
        // otherwise a new one is appended.
        int devCachePosition = positionInCache(device.getLastDeviceId());
        SavedDevicesDetail savedDevice;
        if (devCachePosition == -1)
            savedDevice = new SavedDevicesDetail();
        else
            savedDevice = data.getSaved().get(devCachePosition);
        savedDevice.setColor(device.getColor());
        savedDevice.setDeviceId(device.getLastDeviceId());
        savedDevice.setName(device.getName());
        savedDevice.setType(device.getType());
        if (devCachePosition == -1)
            data.getSaved().add(savedDevice);
    }

    /**
     * Linear search of saved by device id, returning the index of the first match or -1.
     */
    private int positionInCache(int deviceId) {
        for (SavedDevicesDetail device : data.getSaved()) {
            if (device.getDeviceId() == deviceId) {
                return data.getSaved().indexOf(device);
            }
        }
        return -1;
    }
}
