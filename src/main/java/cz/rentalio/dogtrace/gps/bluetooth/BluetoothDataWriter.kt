/*
 * Queues byte payloads and writes them one at a time to a fixed GATT write characteristic, pacing
 * the writes with delayed callbacks. putWriteRequest pushes onto a shared stack and restarts the
 * loop if it has stopped. newRequest pops the newest request, hands it to Request.tryWrite and
 * reschedules itself, while isGattBusy, which is set from outside, holds the loop back. A request
 * whose write is refused or throws is put back on top of the stack, so it is retried before older
 * ones.
 */
package cz.rentalio.dogtrace.gps.bluetooth

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import cz.telvotor.uiutils.runDelayed
import cz.rentalio.dogtrace.gps.bluetooth.data.DataParserHelper
import cz.rentalio.dogtrace.gps.settings.Settings
import cz.rentalio.dogtrace.gps.settings.debug.Debug
import java.util.Stack

/**
 * Serialises writes to one GATT characteristic through a polling loop that runs while requests are
 * queued and stops once the queue is empty; putWriteRequest restarts it.
 */
class BluetoothDataWriter(private val gatt: BluetoothGatt) {

    /**
     * Used as LIFO: pop takes the most recently pushed or re-added request first.
     */
    private val writeQueue: Stack<Request> = Stack()

    var isGattBusy = false

    /**
     * Starts true because init schedules the first tick; if the queue is empty at that tick, it is
     * set to false.
     */
    private var running = true

    fun putWriteRequest(data: ByteArray) {
        synchronized(this) {
            writeQueue.push(Request(data))
            if (!running) {
                running = true
                newRequest(0)
            }
        }
    }

    private data class Request(val data: ByteArray, var attempts: Int = 0) {

        fun tryWrite(writer: BluetoothDataWriter): Any = try {
            // Counts every try, including retries after a re-add; the count only shows up in the
            // log.
            attempts++
            val characteristic = getCharacteristic(writer.gatt)
            characteristic?.value = data
            var status = if (writer.gatt.writeCharacteristic(characteristic)) {
                "SUCCESS; ATTEMPT $attempts"
            } else {
                // add appends to the top of the Stack, so this request is popped again on the next
                // tick, 4 ms later.
                writer.writeQueue.add(this)
                "SUCCESS; ERROR $attempts"
            }
            if (Settings.get().debug.isLog) {
                Debug.log(
                    "WRITE ${characteristic?.uuid.toString().substring(0, 8)}…: ${DataParserHelper.bytesToString(
                        data
                    )}; $status"
                )
            }
            Unit
        } catch (e: Exception) {
            e.printStackTrace()
            writer.writeQueue.add(this)
        }

        private fun getCharacteristic(gatt: BluetoothGatt): BluetoothGattCharacteristic? {
            return gatt.getService(BluetoothService.writeServiceUUID)
                ?.getCharacteristic(BluetoothService.writeCharacteristicUUID)
        }

    }

    /**
     * Polls every 50 ms while the GATT is busy and 4 ms after each write; stops when the queue is
     * empty.
     */
    private fun newRequest(delay: Long): Unit = runDelayed(delay) {
        synchronized(this) {
            if (writeQueue.isEmpty()) {
                running = false
                return@runDelayed
            }
        }
        if (isGattBusy) {
            newRequest(50)
        } else {
            writeQueue.pop().tryWrite(this)
            newRequest(4)
        }
    }

    init {
        newRequest(0)
    }

}
