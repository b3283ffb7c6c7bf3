/*
 * Serialises GATT characteristic writes so that at most one is started per polling step, pausing
 * while an outside caller marks the link busy. write pushes requests onto a stack shared with the
 * polling loop, so the newest request is sent first. A failed write goes back on top and is
 * retried on the next step, with no limit on attempts.
 */
package cz.rentalio.dogtrace.gps.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Looper;

import cz.rentalio.dogtrace.gps.bluetooth.data.DataParserHelper;
import cz.rentalio.dogtrace.gps.settings.Settings;
import cz.rentalio.dogtrace.gps.settings.debug.Debug;

import java.util.Stack;

/**
 * Sends characteristic writes one at a time through a polling loop on the main looper. The
 * loop runs while requests are queued and stops once the queue is empty; write restarts it.
 */
public class BluetoothWriter {
    private final BluetoothGatt gatt;
    private Stack<WriteRequest> writeQueue = new Stack<>();
    private boolean busy = false;
    /**
     * True from construction because the constructor starts the loop; the first step finds an
     * empty queue and clears the flag, after which write restarts the loop.
     */
    private boolean running = true;

    BluetoothWriter(BluetoothGatt gatt) {
        this.gatt = gatt;
        newRequest(0);
    }

    private void newRequest(int delay) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // Polls every 50 ms while busy and 4 ms after a write; stops when the queue is empty.
            synchronized (this) {
                if (writeQueue.isEmpty()) {
                    running = false;
                    return;
                }
            }
            if (busy) {
                newRequest(50);
                return;
            }
            WriteRequest req = writeQueue.pop();
            req.tryWrite();
            newRequest(4);
        }, delay);
    }

    /**
     * Set from outside; while it is true the loop re-checks every 50 ms and sends nothing.
     */
    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public void write(BluetoothGattCharacteristic characteristic) {
        synchronized (this) {
            writeQueue.push(new WriteRequest(characteristic));
            if (!running) {
                running = true;
                newRequest(0);
            }
        }
    }

    public class WriteRequest {
        private final BluetoothGattCharacteristic characteristic;
        private int attemptes = 0;

        WriteRequest(BluetoothGattCharacteristic characteristic) {
            this.characteristic = characteristic;
        }

        void tryWrite() {
            attemptes++;
            boolean suc = gatt.writeCharacteristic(characteristic);
            boolean log = Settings.get().getDebug().isLog();
            if (suc) {
                if (log)
                    Debug.log("WRITE " + characteristic.getUuid().toString().substring(0, 8) + "…: " + DataParserHelper.bytesToString(characteristic.getValue()) + "; SUCCESS; ATTEMPT " + attemptes);
            } else {
                // add puts the request on top of the stack, so the very next step, 4 ms later,
                // retries it before any older request.
                writeQueue.add(this);
                if (log)
                    Debug.log("WRITE " + characteristic.getUuid().toString().substring(0, 8) + "…: " + DataParserHelper.bytesToString(characteristic.getValue()) + "; ERROR; ATTEMPT " + attemptes);
            }
        }
    }
}
