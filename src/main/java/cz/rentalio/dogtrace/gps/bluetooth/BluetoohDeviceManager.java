/*
 * Remembers the Bluetooth device last chosen by persisting its address and name as one object
 * under a fixed preferences key, and reloads that object at construction. The shared instance is
 * held by the Dogtrace application and is reached through either instance method. The object also
 * owns a DataAgeManager that callers fetch from it.
 */
package cz.rentalio.dogtrace.gps.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.madapps.prefrences.EasyPrefrences;

import cz.rentalio.dogtrace.gps.Dogtrace;
import cz.rentalio.dogtrace.gps.bluetooth.data.DataAgeManager;

public class BluetoohDeviceManager {
    private final String PREFERENCES_KEY = "bluetooth_device";

    private final DataAgeManager ageOfDataManager;
    private EasyPrefrences prefs;
    private BluetoothDeviceInfo data;

    public BluetoohDeviceManager(Context context) {
        prefs = new EasyPrefrences(context);

        getSavedData();

        ageOfDataManager = new DataAgeManager();
    }

    public static BluetoohDeviceManager instance(Activity activity) {
        return ((Dogtrace)activity.getApplication()).bluetoohDeviceManager;
    }

    public static BluetoohDeviceManager instance(Context context) {
        return ((Dogtrace)context.getApplicationContext()).bluetoohDeviceManager;
    }

    /**
     * Any exception while reading or converting the stored object falls back to an empty record
     * with no address, so hasSavedDevice then reports false.
     */
    private void getSavedData() {
        BluetoothDeviceInfo savedData;
        try {
            savedData = (BluetoothDeviceInfo) prefs.getObject(PREFERENCES_KEY, BluetoothDeviceInfo.class);
        }
        catch (Exception e) {
            savedData = new BluetoothDeviceInfo();
        }
        data = savedData;
    }

    public DataAgeManager getAgeOfDataManager() {
        return ageOfDataManager;
    }

    /**
     * True once an address has been stored; a device with no name still counts.
     */
    public boolean hasSavedDevice() {
        return data().getDeviceAddress() != null;
    }

    public void setDeviceInfo(BluetoothDevice device) {
        data.setDeviceAddress(device.getAddress());
        data.setDeviceName(device.getName());
        save();
    }

    public void clear() {
        save();
    }

    public String getDeviceAddress() {
        return data.getDeviceAddress();
    }

    public String getDeviceName() {
        return data.getDeviceName();
    }

    /**
     * Writes the record and reads it back, so afterwards data refers to the freshly loaded copy
     * rather than the object that was just written.
     */
    private void save() {
        prefs.putObject(PREFERENCES_KEY, data);
        getSavedData();
    }

    public BluetoothDeviceInfo data() {
        return data;
    }

    private class BluetoothDeviceInfo {
        private String deviceName;
        private String deviceAddress;

        String getDeviceName() {
            // Falls back to the address when no name was stored, as for a device whose getName
            // returned null.
            return deviceName == null ? deviceAddress : deviceName;
        }

        void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        String getDeviceAddress() {
            return deviceAddress;
        }

        void setDeviceAddress(String deviceAddress) {
            this.deviceAddress = deviceAddress;
        }
    }
}
