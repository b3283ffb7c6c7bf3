// Host stand-in for the hand, the BLE receiver "GPS-X": plays the device's side of the protocol the app
// implements (see notes/missing-bt.md §11) through Robolectric's Bluetooth shadows. Register HandGattShadow
// and HandDeviceShadow in @Config(shadows = ...).
package cz.rentalio.dogtrace.gps.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cz.rentalio.dogtrace.gps.bluetooth.BluetoohDeviceManager;
import cz.rentalio.dogtrace.gps.bluetooth.BluetoothService;
import cz.rentalio.dogtrace.gps.bluetooth.ConnectionManager;

import org.robolectric.Robolectric;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

public class HandStandIn {

    public static final String NAME = "GPS-X";
    public static final String ADDRESS = "00:11:22:33:44:55";

    /** Collar characteristic codes (last two digits of the 16-bit UUID); codes 2n-2 and 2n-1 belong to collar n. */
    private static final String[] CODES = {"21", "22", "23", "24", "25", "26", "31", "32", "33", "34", "35", "36",
            "41", "42", "43", "44", "45", "46", "27", "28", "37", "38", "47", "48", "49", "50"};

    static HandStandIn current;

    private final Context context;
    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    /** GAP, GATT, the hand service 0x1010 and the three collar services, in this order. */
    final List<BluetoothGattService> services = new ArrayList<>();
    private final List<byte[]> written = Collections.synchronizedList(new ArrayList<>());
    private final boolean[] slotUsed = new boolean[13];
    private BluetoothGatt gatt;

    public HandStandIn(Context context) {
        this.context = context;
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(NAME);
        shadowOf(device).setGattConnectionInterceptor(g -> gatt = g);

        services.add(new BluetoothGattService(uuid("1800"), BluetoothGattService.SERVICE_TYPE_PRIMARY));
        services.add(new BluetoothGattService(uuid("1801"), BluetoothGattService.SERVICE_TYPE_PRIMARY));
        BluetoothGattService hand = new BluetoothGattService(uuid("1010"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        hand.addCharacteristic(characteristic("1011", BluetoothGattCharacteristic.PROPERTY_READ));
        BluetoothGattCharacteristic status = characteristic("1012",
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        status.addDescriptor(new BluetoothGattDescriptor(uuid("2902"),
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        hand.addCharacteristic(status);
        hand.addCharacteristic(characteristic("1013", BluetoothGattCharacteristic.PROPERTY_WRITE));
        services.add(hand);
        for (String group : new String[]{"1020", "1030", "1040"}) {
            BluetoothGattService collars = new BluetoothGattService(uuid(group), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            for (String code : CODES) {
                if (code.charAt(0) == group.charAt(2) || (group.equals("1040") && code.equals("50"))) {
                    collars.addCharacteristic(characteristic("10" + code, BluetoothGattCharacteristic.PROPERTY_READ));
                }
            }
            services.add(collars);
        }
        setHand(new HandState());
        current = this;
    }

    /**
     * Pairs the app with this hand and starts the app's Bluetooth service as Android would
     * (Robolectric only records a started service).
     */
    public void connect(Application app) {
        BluetoohDeviceManager.instance(app).setDeviceInfo(device);
        ConnectionManager.INSTANCE.connectOrDisconnect(app);
        idle(300);
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(BluetoothService.class, started).create().startCommand(0, 1);
    }

    /**
     * Sends the periodic status word until the condition holds, at most 40 times; the app reads on
     * background threads, so each round waits a little real time too. Returns the condition.
     */
    public boolean deliverUntil(BooleanSupplier condition) {
        for (int i = 0; i < 40 && !condition.getAsBoolean(); i++) {
            notifyData();
            idle(250);
        }
        return condition.getAsBoolean();
    }

    /** Lets background reads finish, then runs the main looper for the given time. */
    public static void idle(long millis) {
        sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /** The app's connection, once it called connectGatt. */
    public BluetoothGatt getGatt() {
        return gatt;
    }

    /** Every frame the app wrote to the command characteristic 0x1013, oldest first. */
    public List<byte[]> getWritten() {
        synchronized (written) {
            return new ArrayList<>(written);
        }
    }

    /** Answers the app's running LE scans with this device. */
    public void answerScan() {
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            callback.onLeScan(device, -50, new byte[0]);
        }
    }

    /** Serves collar number n (1..13, the position the app shows) with the given state. */
    public void setCollar(int n, CollarState state) {
        collarCharacteristic(n, 0).setValue(state.positionFrame());
        collarCharacteristic(n, 1).setValue(state.statusFrame());
        slotUsed[slotOf(n)] = true;
    }

    public void removeCollar(int n) {
        collarCharacteristic(n, 0).setValue(new byte[0]);
        collarCharacteristic(n, 1).setValue(new byte[0]);
        slotUsed[slotOf(n)] = false;
    }

    public void setHand(HandState state) {
        services.get(2).getCharacteristic(uuid("1011")).setValue(state.frame());
    }

    /** The periodic status word: hand update plus every collar slot served. */
    public void notifyData() {
        int word = 0x80000000;
        for (int slot = 0; slot < slotUsed.length; slot++) {
            if (slotUsed[slot]) word |= 1 << slot;
        }
        sendStatus(word);
    }

    /**
     * Puts the 4-byte little-endian status word on 0x1012 and notifies it, once the app's reads are done:
     * the app's read of the word would be refused while another one is outstanding.
     */
    public void sendStatus(int word) {
        ((HandGattShadow) shadowOf(gatt)).awaitQuiet();
        BluetoothGattCharacteristic status = services.get(2).getCharacteristic(uuid("1012"));
        byte[] value = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(word).array();
        status.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, status, value);
    }

    /** What the device does when the app asks to bond (just works): bonded, and the system says so. */
    void bond() {
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_NONE)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
    }

    boolean isDevice(BluetoothDevice other) {
        return device.equals(other);
    }

    void recordWrite(BluetoothGattCharacteristic characteristic) {
        if (characteristic.getUuid().equals(uuid("1013"))) written.add(characteristic.getValue().clone());
    }

    /** The app finds slot s at services[3 + s/4], characteristics (s%4)*2 + k; slot 12 at services[5], 8 + k. */
    private BluetoothGattCharacteristic slotCharacteristic(int slot, int k) {
        return slot == 12 ? services.get(5).getCharacteristics().get(8 + k)
                : services.get(3 + slot / 4).getCharacteristics().get((slot % 4) * 2 + k);
    }

    private int slotOf(int n) {
        for (int slot = 0; slot < slotUsed.length; slot++) {
            String code = slotCharacteristic(slot, 0).getUuid().toString().substring(6, 8);
            for (int i = 0; i < CODES.length; i++) {
                if (CODES[i].equals(code) && i / 2 + 1 == n) return slot;
            }
        }
        throw new IllegalArgumentException("No collar " + n);
    }

    /** part 0 = position (odd code), part 1 = status (even code). */
    private BluetoothGattCharacteristic collarCharacteristic(int n, int part) {
        int slot = slotOf(n);
        BluetoothGattCharacteristic first = slotCharacteristic(slot, 0);
        boolean firstIsPosition = (first.getUuid().toString().charAt(7) - '0') % 2 == 1;
        return firstIsPosition == (part == 0) ? first : slotCharacteristic(slot, 1);
    }

    private static BluetoothGattCharacteristic characteristic(String code, int properties) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid(code), properties,
                (properties & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0
                        ? BluetoothGattCharacteristic.PERMISSION_WRITE : BluetoothGattCharacteristic.PERMISSION_READ);
        characteristic.setValue(new byte[0]);
        return characteristic;
    }

    private static UUID uuid(String code) {
        return UUID.fromString("0000" + code + "-0000-1000-8000-00805f9b34fb");
    }

    private static int e7(double degrees) {
        return (int) Math.round(degrees * 1e7);
    }

    /** A collar as the hand relays it. */
    public static class CollarState {
        public int deviceId;
        public double lat, lng;
        public int elevation, accuracy = 5;
        /** 0.1 m/s */
        public int speed;
        /** raw RF value (100 % up to 120) */
        public int signal = 100;
        public boolean moving, boarHunting;
        /** 0-4 */
        public int battery = 4;
        /** seconds between updates: 3, 6 or 9 */
        public int update = 3;
        public int barking;
        /** seconds since the collar's last fix */
        public int age;
        public int shock, beeper, moveSens, moveDelay, huntRadius, huntTime, volume1, volume2;
        public boolean led;

        public CollarState(int deviceId, double lat, double lng) {
            this.deviceId = deviceId;
            this.lat = lat;
            this.lng = lng;
        }

        byte[] positionFrame() {
            return ByteBuffer.allocate(14).order(ByteOrder.LITTLE_ENDIAN)
                    .putInt(e7(lat)).putInt(e7(lng))
                    .putShort((short) elevation).putShort((short) speed).putShort((short) accuracy).array();
        }

        byte[] statusFrame() {
            return ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
                    .putInt(deviceId)
                    .put((byte) signal).put((byte) 0)
                    .put((byte) ((moving ? 1 : 0) | (boarHunting ? 2 : 0)))
                    .put((byte) (battery | update << 4))
                    .put((byte) barking).put((byte) age).put((byte) 0).put((byte) shock)
                    .put((byte) ((led ? 1 : 0) | beeper << 4))
                    .put((byte) ((moveSens + 1) | (moveDelay + 1) << 4))
                    .put((byte) ((huntRadius + 1) | (huntTime + 1) << 4))
                    .put((byte) (volume1 | volume2 << 4)).array();
        }
    }

    /** The hand's own data (characteristic 0x1011). */
    public static class HandState {
        public int version = 3;
        /** 0-4 */
        public int battery = 4;
        /** 0/0 means no fix */
        public double lat, lng;
        public int elevation, accuracy = 5, bearing, volume = 1;
        /** 0 = A, 1 = B */
        public int channel;
        public boolean locationSharing;
        /** m/s */
        public int speed;

        byte[] frame() {
            return ByteBuffer.allocate(22).order(ByteOrder.LITTLE_ENDIAN)
                    .put((byte) version).put((byte) battery)
                    .putInt(e7(lng)).putInt(e7(lat))
                    .putShort((short) elevation).putShort((short) accuracy).putShort((short) bearing)
                    .putShort((short) 0)
                    .put((byte) volume)
                    .put((byte) ((locationSharing ? 0x08 : 0) | (channel << 7)))
                    .putShort((short) (speed * 10)).array();
        }
    }
}
