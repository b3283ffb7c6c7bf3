/*
 * Tracks pairing and connection to one saved Bluetooth device and starts or stops BluetoothService
 * to match. init must run first: it fetches the adapter that getSavedDevice needs and registers a
 * bond receiver, whose events call connectOrDisconnect and then onConnectionChanged.
 * onConnectionChanged turns bond state, service state and the GATT deviceState into a Status. It
 * runs an 8 s reset timer while searching and reports the result to listeners on the UI thread.
 */
package cz.rentalio.dogtrace.gps.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Handler
import cz.telvotor.uiutils.runOnUiThread
import cz.rentalio.dogtrace.gps.R
import cz.rentalio.dogtrace.gps.bluetooth.data.BluetoothInputManager
import java.util.Timer
import java.util.TimerTask

object ConnectionManager {

    private lateinit var bluetoothManager: BluetoothManager
    var bluetoothAdapter: BluetoothAdapter? = null
    /**
     * Set from outside; onConnectionChanged reads it only once the device is bonded and the
     * service is running.
     */
    var deviceState = BluetoothGatt.STATE_DISCONNECTED

    /**
     * Called every 8 s by the search timer while status is PAIRED_SEARCHING; any exception it
     * throws is printed and the timer keeps going.
     */
    var resetBluetoothListener : (() -> Unit)? = null

    var status = Status.UNPAIRED

    val listeners = ArrayList<ConnectionChange>()

    private var timer : Timer? = null

    fun init(context: Context) {
        bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        bluetoothAdapter = bluetoothManager.adapter
        // This receiver gets bond changes for every device and ignores all but the saved one.
        context.registerReceiver(BondReceiver(), IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED))
    }

    /**
     * Returns true when the saved address is among the adapter's bonded devices. Otherwise,
     * including when the adapter is null, it clears the stored device through
     * BluetoohDeviceManager as a side effect.
     */
    private fun isDeviceBonded(context: Context): Boolean {
        // zkontroluju, jestli bonduju se zarizenim spravne
        val list = bluetoothAdapter?.bondedDevices
        list?.let {
            for (device in list){
                if (device.address == getSavedDevice(context)?.address) {
                    return true
                }
            }
        }
        // pokud ne, vycistim databazi
        BluetoohDeviceManager.instance(context).clear()
        return false
    }

    fun stopIfRunning(context: Context) {
        if (BluetoothService.isRunning) {
            stopService(context)
        }
    }

    /**
     * With a bond in place, it toggles the service. Without one, it stops a running service, or
     * else asks the saved device to bond after 200 ms; the resulting bond broadcast reaches
     * BondReceiver, which calls back here.
     */
    fun connectOrDisconnect(context: Context) {
        if (isDeviceBonded(context)) {
            if (BluetoothService.isRunning) {
                stopService(context)
            } else  {
                startService(context)
            }
        } else {
            if (BluetoothService.isRunning) {
                // pokud náhodou bije, zastavim ho
                stopService(context)
            } else {
                Handler().postDelayed({
                    getSavedDevice(context)?.createBond()
                }, 200)
            }
        }
    }

    private fun stopService(context: Context) {
        context.stopService(Intent(context, BluetoothService::class.java))
    }

    private fun startService(context: Context) {
        val intent = Intent(context, BluetoothService::class.java)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent)
        } else {
            context.startService(intent)
        }
    }

    /**
     * The first matching rule wins. For example, a bonded device with the service running and
     * deviceState STATE_DISCONNECTED falls to else, giving PAIRED_SEARCHING and a fresh timer.
     */
    fun onConnectionChanged(context: Context) {
        val bondingState = getSavedDevice(context)?.bondState ?: BluetoothDevice.BOND_NONE
        status = if (bondingState == BluetoothDevice.BOND_NONE) {
            Status.UNPAIRED
        } else if (bondingState == BluetoothDevice.BOND_BONDING) {
            Status.PAIRING_REQUEST
        } else if (!BluetoothService.isRunning) {
            Status.PAIRED_DISCONNECTED
        } else {
            when (deviceState) {
                BluetoothGatt.STATE_CONNECTING -> Status.PAIRED_CONNECTING
                BluetoothGatt.STATE_DISCONNECTING -> Status.PAIRED_DISCONNECTING
                BluetoothGatt.STATE_CONNECTED -> {
                    // Runs each time a CONNECTED status is computed, not only on the transition,
                    // so repeated calls notify BluetoothInputManager again.
                    BluetoothInputManager.onNewConnection()
                    Status.PAIRED_CONNECTED
                }
                else -> {
                    startSearchingTimer()
                    Status.PAIRED_SEARCHING
                }
            }
        }
        // Any status other than searching stops the reset timer, so reset attempts end once the
        // device connects, disconnects or loses its bond.
        if (status != Status.PAIRED_SEARCHING) {
            timer?.cancel()
            timer?.purge()
            timer = null
        }
        runOnUiThread {
            listeners.forEach {
                it.onConnectionChanged(status)
            }
        }
    }

    private fun startSearchingTimer() {
        // Cancels the previous timer first, so repeated searching updates leave only one running;
        // each call restarts the 8 s countdown.
        timer?.cancel()
        timer?.purge()
        timer = null
        // Timer runs its task on its own thread, so resetBluetoothListener is called off the UI
        // thread; the first call comes after 8000 ms, then every 8000 ms at a fixed rate.
        timer = Timer("BtSearchTimer")
        timer?.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                try {
                    resetBluetoothListener?.invoke()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }, 8000, 8000)
    }

    /**
     * Returns null before init has set the adapter or when no address is stored.
     */
    fun getSavedDevice(context: Context): BluetoothDevice? {
        val bd = BluetoohDeviceManager.instance(context).deviceAddress
        return bd?.let {
            val res = bluetoothAdapter?.getRemoteDevice(it)
            res
        }
    }

    /**
     * Because isDeviceBonded clears the store when no bond is found, a false result here can also
     * wipe the saved device.
     */
    fun isPaired(context: Context): Boolean {
        val manager = BluetoohDeviceManager.instance(context)
        return manager.hasSavedDevice() && isDeviceBonded(context)
    }

    /**
     * Runs function right away if the service is not running. Otherwise it stops the service and
     * runs function a fixed 500 ms later on the calling thread's looper.
     */
    fun runWhenServiceIsStopped(context: Context, function: () -> Unit) {
        if (BluetoothService.isRunning) {
            stopService(context)
            Handler().postDelayed({ function() }, 500)
        } else {
            function()
        }
    }

    /**
     * Each constant maps a state to string, color and drawable resource ids; buttonText is null
     * for the in-progress states and for UNPAIRED.
     */
    enum class Status(
        val statusText : Int,
        val statusColor: Int,
        val statusIcon: Int,
        val buttonText: Int?,
        val loadingVisible : Boolean
    ) {

        PAIRED_SEARCHING(
            statusText = R.string.bluetooth_searching,
            statusColor = R.color.state_orange,
            statusIcon = R.drawable.ic_check_circle_outline,
            buttonText = R.string.connection_status_button_searching,
            loadingVisible = true
        ),
        PAIRED_DISCONNECTED(
            statusText = R.string.bluetooth_device_disconnected,
            statusColor = R.color.state_red,
            statusIcon = R.drawable.ic_close_circle_outline,
            buttonText = R.string.connection_status_button_disconnected,
            loadingVisible = false
        ),
        PAIRED_DISCONNECTING(
            statusText = R.string.bluetooth_disconnecting,
            statusColor = R.color.state_orange,
            statusIcon = R.drawable.ic_close_circle_outline,
            buttonText = null,
            loadingVisible = true
        ),
        PAIRED_CONNECTED(
            statusText = R.string.device_connected,
            statusColor = R.color.state_green,
            statusIcon = R.drawable.ic_check_circle_outline,
            buttonText = R.string.connection_status_button_connected,
            loadingVisible = false
        ),
        PAIRED_CONNECTING(
            statusText = R.string.device_connecting,
            statusColor = R.color.state_orange,
            statusIcon = R.drawable.ic_check_circle_outline,
            buttonText = null,
            loadingVisible = true
        ),
        PAIRING_REQUEST(
            statusText = R.string.bluetooth_pairing,
            statusColor = R.color.state_orange,
            statusIcon = R.drawable.ic_check_circle_outline,
            buttonText = null,
            loadingVisible = true
        ),
        UNPAIRED(
            statusText = R.string.bluetooth_device_disconnected,
            statusColor = R.color.state_red,
            statusIcon = R.drawable.ic_close_circle_outline,
            buttonText = null,
            loadingVisible = false
        );

        /**
         * Reads the shared ConnectionManager.status rather than this constant, so it gives the
         * same value whichever constant it is called on.
         */
        val isConnected get() = status == PAIRED_CONNECTED
        fun isServiceRunning() = BluetoothService.isRunning

    }

    private class BondReceiver: BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            // ERROR is the fallback when the extra is missing, and it matches neither branch of
            // the when below.
            val bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR)
            val device: BluetoothDevice? = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
            // Events for other devices are dropped before any listener hears them.
            if (device?.address != getSavedDevice(context)?.address) return
            listeners.forEach {
                it.onBondingChanged(bondState)
            }
            when (bondState) {
                // Losing the bond while the service runs goes through connectOrDisconnect, which
                // then finds no bond, clears the stored device and stops the service.
                BluetoothDevice.BOND_NONE -> if (BluetoothService.isRunning) {
                    connectOrDisconnect(context)
                }
                // A new bond starts the service, or stops it if it was already running.
                BluetoothDevice.BOND_BONDED -> connectOrDisconnect(context)
            }
            onConnectionChanged(context)
        }
    }

    /**
     * onBondingChanged receives the raw BluetoothDevice bond-state int before the Status is
     * recomputed; onConnectionChanged receives the derived Status on the UI thread.
     */
    interface ConnectionChange {
        fun onBondingChanged(status: Int)
        fun onConnectionChanged(connectionState: Status)
    }

}
