/*
 * Pairs up the two Bluetooth characteristic values that together describe one collar and
 * broadcasts them once both are present. add maps each characteristic's UUID to a collar id and to
 * part 0 or 1, and keeps the first arriving part in a pending entry. When the other part arrives,
 * add sends both to CollarsManager.RawBluetoothDataReceiver and drops the entry.
 */
package cz.rentalio.dogtrace.gps.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

public class CharacteristicsManager {

    private final ArrayList<PendingData> list = new ArrayList<>();
    private final Context context;

    CharacteristicsManager(Context context) {
        this.context = context;
    }

    public void add(BluetoothGattCharacteristic c) {
        int part = getCharacteristicPart(c.getUuid());

        // The entry is found by collar id, not by full UUID, so both parts of one collar land in
        // the same entry.
        PendingData data = find(c);
        if (data == null) {
            data = new PendingData(c);
            data.add(part, c.getValue());
            list.add(data);
        } else {
            data.add(part, c.getValue());
            // Readiness is only checked on this path, because a freshly created entry holds one
            // part and cannot be ready yet. A repeated part just overwrites the stored value and
            // stays pending.
            if (data.isReady()) {
                send(data);
                list.remove(data);
            }
        }
    }

    private void send(PendingData data) {
        Intent intent = new Intent(context, CollarsManager.RawBluetoothDataReceiver.class);
        // Part 0 and part 1 are the layouts DataParser.parseCollar reads as its first and second
        // arrays.
        intent.putExtra("part0", data.characteristics.get(0));
        intent.putExtra("part1", data.characteristics.get(1));
        intent.putExtra("uuid", data.uuid.toString());
        intent.putExtra("collarid", data.id);
        context.sendBroadcast(intent);
    }

    @Nullable
    private PendingData find(BluetoothGattCharacteristic c) {
        int id = getCollarIdFromUuid(c.getUuid());
        for (PendingData data : list) {
            if (data.id == id) return data;
        }
        return null;
    }


    int getServicePosition(int i) {
        // Example: i = 12 gives 5; i = 5 gives 3 + 1 = 4.
        if (i == 12) return 5;
        else return 3 + i / 4;
    }

    int getCharacteristicPosition(int i, int pos) {
        // The else branch is pos plus twice i mod 4, e.g. i = 5 and pos = 1 give 1 + 2 = 3; i = 12
        // gives 8 + pos.
        if (i == 12) return 8 + pos;
        else return pos + (i - (i / 4) * 4) * 2;
    }


    private int getCharacteristicPart(UUID uuid) {
        // Takes the eighth UUID character, which must be a decimal digit or Integer.valueOf
        // throws. An odd digit gives part 0 and an even digit part 1, e.g. "...21..." gives 0 and
        // "...22..." gives 1.
        String part = uuid.toString().substring(7, 8);
        int pos = Integer.valueOf(part);
        return 1 - pos % 2;
    }

    private int getCollarIdFromUuid(UUID uuid) {
        String[] s = new String[]{"21", "22", "23", "24", "25", "26", "31", "32", "33", "34", "35", "36", "41", "42", "43", "44", "45", "46", "27", "28", "37", "38", "47", "48", "49", "50"};
        // Characters 6 and 7 are looked up in the table and the index is halved, so neighbouring
        // pairs share an id: "21" and "22" give 0, "23" and "24" give 1.
        String uuidStr = uuid.toString().substring(6, 8);
        int pos = Arrays.asList(s).indexOf(uuidStr);
        pos /= 2;
        return pos;
    }

    private class PendingData {

        private UUID uuid;
        private int id;
        private ArrayList<byte[]> characteristics;

        PendingData(BluetoothGattCharacteristic c) {
            this.uuid = c.getUuid();
            this.id = getCollarIdFromUuid(uuid);
            characteristics = new ArrayList<>();
            // Empty arrays mark a missing part; isReady treats any non-empty value as present.
            characteristics.add(new byte[0]);
            characteristics.add(new byte[0]);
        }

        public void add(int part, byte[] data) {
            characteristics.set(part, data);
        }

        boolean isReady() {
            return characteristics.get(0).length != 0 && characteristics.get(1).length != 0;
        }
    }
}
