/*
 * Pairs up Bluetooth GATT characteristic values that arrive in two halves per collar and forwards
 * each completed pair to BluetoothInputManager. add derives the collar id and the half (slot 0 or
 * 1) from the characteristic's UUID string. An incomplete PendingData waits in a shared list until
 * both slots hold non-empty bytes, then it is handed on and dropped. Handheld data skips the
 * pairing and goes straight through readHand, while two helpers map an index to service and
 * characteristic positions.
 */
package cz.rentalio.dogtrace.gps.bluetooth.data;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

public class CharacteristicsManager {

    /**
     * Incomplete pairs, at most one per collar id because add only creates an entry when find
     * returns null; an entry leaves only once both halves are filled.
     */
    private final ArrayList<PendingData> list = new ArrayList<>();
    private final Context context;

    public CharacteristicsManager(Context context) {
        this.context = context;
    }

    /**
     * The first value for an id only creates the entry, so its isInit argument is not stored and
     * no readiness check runs. A later value overwrites its slot, so two values for the same half
     * leave the entry waiting for the other one.
     */
    public void add(BluetoothGattCharacteristic characteristic, boolean isInit) {
        int part = getCharacteristicPart(characteristic.getUuid());
        PendingData data = find(characteristic);
        if (data == null) {
            data = new PendingData(characteristic);
            data.add(part, characteristic.getValue());
            list.add(data);
        } else {
            data.isInit = isInit;
            data.add(part, characteristic.getValue());
            if (data.isReady()) {
                BluetoothInputManager.put(data);
                list.remove(data);
            }
        }
    }

    /**
     * Linear scan that returns the first pending entry whose id matches the id derived from this
     * UUID, or null.
     */
    private PendingData find(BluetoothGattCharacteristic characteristic) {
        int id = getCollarIdFromUuid(characteristic.getUuid());
        for (PendingData data : list) {
            if (data.id == id) {
                return data;
            }
        }
        return null;
    }

    public void readHand(BluetoothGattCharacteristic characteristic) {
        BluetoothInputManager.putHand(characteristic.getValue());
    }

    /**
     * Indices 0–3 give 3, 4–7 give 4, and 8–11 give 5 through the integer division; index 12 is
     * also 5 by the special case. For example, index 9 → 3 + 9/4 = 5.
     */
    public int getServicePosition(int index) {
        if (index == 12) {
            return 5;
        } else {
            return 3 + index / 4;
        }
    }

    /**
     * Each index owns two adjacent positions picked by order: (index mod 4) × 2 + order. For
     * example, index 6 with order 1 → 2 × 2 + 1 = 5, while index 12 starts at 8 instead of 0.
     */
    public int getCharacteristicPosition(int index, int order) {
        int position;
        if (index == 12) {
            position = 8;
        } else {
            position = 0;
            position += (index - ((index / 4) * 4)) * 2;
        }
        return position + order;
    }

    /**
     * Reads the eighth character of the UUID string as a decimal digit: odd gives slot 0 and even
     * gives slot 1, so "…23…" → 0 and "…24…" → 1. A hex letter there makes Integer.valueOf throw
     * NumberFormatException.
     */
    private int getCharacteristicPart(UUID uuid) {
        return 1 - Integer.valueOf(uuid.toString().substring(7, 8)) % 2;
    }

    private int getCollarIdFromUuid(UUID uuid) {
        String[] list = new String[]{"21", "22", "23", "24", "25", "26",
                "31", "32", "33", "34", "35", "36",
                "41", "42", "43", "44", "45", "46",
                "27", "28", "37", "38",
                "47", "48", "49", "50"};

        // Looks up characters 6–7 of the UUID string and halves the index, so consecutive entries
        // share an id: "23" (index 2) and "24" (index 3) both give 1. A pair missing from the
        // table yields indexOf -1, and -1 / 2 is 0 in Java, the same id as "21"/"22".
        String result = uuid.toString().substring(6, 8);
        int pos = Arrays.asList(list).indexOf(result) / 2 + 1 - 1; // - 1 protoze moje ID nemam pocitat od 1 ale od 0, ale nemenil jsem to

        return pos;
    }

    /**
     * Holds the two halves for one collar; it is an inner class so its constructor can call the
     * outer getCollarIdFromUuid.
     */
    public class PendingData {

        public boolean isInit = false;

        ArrayList<byte[]> characteristics;
        UUID uuid;
        int id;

        PendingData(BluetoothGattCharacteristic characteristic) {
            uuid = characteristic.getUuid();
            id = getCollarIdFromUuid(uuid);
            characteristics = new ArrayList<>();
            // Two empty placeholders let add fill slot 0 or 1 in either order. isReady treats an
            // empty array as not yet received, so a characteristic whose value is empty never
            // completes the pair.
            characteristics.add(new byte[0]);
            characteristics.add(new byte[0]);
        }

        /**
         * The first argument is the slot index (0 or 1), not the collar id; any other index throws
         * IndexOutOfBoundsException.
         */
        public void add(int id, byte[] b) {
            characteristics.set(id, b);
        }

        boolean isReady() {
            return characteristics != null &&
                    !characteristics.isEmpty() &&
                    characteristics.get(0).length != 0 &&
                    characteristics.get(1).length != 0;
        }

    }

}
