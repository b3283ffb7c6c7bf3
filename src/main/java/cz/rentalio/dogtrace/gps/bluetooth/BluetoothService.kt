/*
 * Runs a foreground Android service that keeps a GATT connection to the saved Bluetooth device and
 * turns its notifications into queued characteristic reads. After services are discovered,
 * notifications are enabled on one characteristic. Each change triggers a read of that
 * characteristic, whose bit string selects which characteristics go into characteristicQueue. They
 * are read one at a time, and each result is handed to characteristicsManager. The connection
 * handle and writer live in the companion object, shared with the static command-writing path.
 * onStartCommand must run before reads arrive because it creates characteristicsManager, and
 * onDestroy closes the connection and reports the disconnected state.
 */
package cz.rentalio.dogtrace.gps.bluetooth

import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.firebase.crashlytics.FirebaseCrashlytics
import cz.telvotor.uiutils.runDelayed
import cz.rentalio.dogtrace.gps.R
import cz.rentalio.dogtrace.gps.bluetooth.data.BluetoothInputManager
import cz.rentalio.dogtrace.gps.bluetooth.data.CharacteristicsManager
import cz.rentalio.dogtrace.gps.bluetooth.data.DataParserHelper
import cz.rentalio.dogtrace.gps.bluetooth.device_manager.DevicesManager
import cz.rentalio.dogtrace.gps.recording.debug.RecorderLog
import cz.rentalio.dogtrace.gps.recording.debug.RecorderLogInstance
import cz.rentalio.dogtrace.gps.recording.player.TrackPlayer
import cz.rentalio.dogtrace.gps.recording.recorder.Recorder
import cz.rentalio.dogtrace.gps.settings.Settings
import cz.rentalio.dogtrace.gps.settings.debug.Debug
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.PrintWriter
import java.io.StringWriter
import java.util.Collections
import java.util.Timer
import java.util.TimerTask
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.apache.commons.lang3.ArrayUtils

/**
 * Implements ConnectionManager.ConnectionChange so the foreground notification is rebuilt on
 * connection or bonding changes; it registers itself in onStartCommand and unregisters in
 * onDestroy.
 */
class BluetoothService : Service(), ConnectionManager.ConnectionChange {

    /** Handle service to do not crash for any reason and write error into DRL */
    private var uncaughtExceptionHandler: Thread.UncaughtExceptionHandler? = null
    /**
     * Created and scheduled in onCreate; onDestroy cancels it, relying on onCreate having run
     * first.
     */
    private lateinit var bluetoothEnabledTimerCheck: Timer
    /**
     * Copied from ConnectionManager in onStartCommand; reset and onDestroy only close the
     * connection while this is non-null.
     */
    private var bluetoothAdapter: BluetoothAdapter? = null

    /**
     * Installed as ConnectionManager.resetBluetoothListener in onCreate. It closes the current
     * connection and reconnects to the saved device, but only when an adapter and a connection
     * already exist; otherwise it does nothing.
     */
    fun reset() {
        if (bluetoothAdapter != null && gatt != null) {
            gatt!!.disconnect()
            gatt!!.close()
            // Clearing the shared handle makes addAllCharacteristicsToRead and
            // writeBytesToWriteCharacteristic return early until connect assigns a new one.
            gatt = null

            val savedDevice = ConnectionManager.getSavedDevice(this)
            if (savedDevice != null) {
                connect(savedDevice)
            }
        }
    }

    /**
     * A new instance is passed to every connectGatt call, so the read queue and the settingsUpdate
     * flag start fresh with each connection.
     */
    inner class Callback : BluetoothGattCallback() {
        /**
         * True for a while after a SETTINGS_UPDATE notification; its value is passed to
         * characteristicsManager.add with every non-handler read.
         */
        private var settingsUpdate = false
        /**
         * Pending reads, where the head is the read in flight; requestCharacteristics reads the
         * head and nextCharacteristic removes it once its result arrives.
         */
        var characteristicQueue: MutableList<BluetoothGattCharacteristic> = Collections.synchronizedList(ArrayList())

        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            super.onConnectionStateChange(gatt, status, newState)
            // Publishes the raw newState, then calls discoverServices on every state change
            // regardless of status or newState.
            ConnectionManager.deviceState = newState
            ConnectionManager.onConnectionChanged(applicationContext)
            gatt.discoverServices()
        }

        /**
         * Bluetooth services initialized, now start app
         */
        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            // A failed discovery stops the whole service, while a successful one with zero
            // services does nothing.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (gatt.services.size != 0) {
                    try {
                        // A missing service or characteristic throws inside this try and is
                        // recorded to Crashlytics instead of crashing the callback.
                        val notif = gatt.getService(notificationServiceUUID)
                            .getCharacteristic(notificationCharacteristicUUID)
                        gatt.setCharacteristicNotification(notif, true)
                        // Notifications need both the local setCharacteristicNotification call and
                        // this descriptor write to the device before onCharacteristicChanged
                        // fires.
                        val descriptor = notif.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"))
                        descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                        gatt.writeDescriptor(descriptor)

                        val services: List<BluetoothGattService> = gatt.services
                        for (service in services) {
                            Debug.log("DISCOVERED_SERVICES")
                            Debug.log("  Service (" + services.indexOf(service) + "): " + service.uuid.toString())
                            for (characteristic in service.characteristics) {
                                Debug.log("    Characteristic (" + service.characteristics.indexOf(characteristic) + "): " + characteristic.uuid.toString())
                            }
                        }

                        // Queues every characteristic for a full initial read.
                        readAll()

                        if (Build.VERSION.SDK_INT >= 21) {
                            gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH)
                        }
                    } catch (e: java.lang.Exception) {
                        FirebaseCrashlytics.getInstance().recordException(e)
                        e.printStackTrace()
                        Debug.log("BLUETOOTH SERVICE init error $e")
                    }
                }
            } else {
                stopSelf()
            }
        }

        /**
         * After a short delay, queue all characteristics for reading and start reading them
         */
        private fun readAll() {
            // The all-ones string sets every bit, so addAllCharacteristicsToRead treats it as a
            // first-time read: it clears the DevicesManager cache and skips duplicate entries.
            runDelayed(200) {
                // Make sure everything is read
                addAllCharacteristicsToRead("11111111111111111111111111111111")

                requestCharacteristics(gatt)
            }
        }

        /**
         * Issues a read for the head only and does not remove it. isGattBusy stays true until
         * onCharacteristicRead clears it.
         */
        fun requestCharacteristics(gatt: BluetoothGatt?) {
            if (characteristicQueue.isEmpty()) return  // Nothing to request

            writer?.isGattBusy = true
            gatt?.readCharacteristic(characteristicQueue.first())
        }

        /**
         * Drops the finished head and starts the next read, so reads run strictly one after
         * another. An emptied queue is replaced with a new synchronized list.
         */
        fun nextCharacteristic() {
            if (characteristicQueue.isNotEmpty()) characteristicQueue.removeAt(0)

            if (characteristicQueue.size > 0) {
                requestCharacteristics(gatt)
            } else {
                characteristicQueue = Collections.synchronizedList(ArrayList())
            }
        }

        /**
         * If notification has changed, update my status of some devices
         * @param gatt Bluetooth gatt
         * @param characteristic Characteristic with new data (messages)
         */
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            // Ignores the characteristic's own value and reads the notification characteristic
            // again. The result arrives in onCharacteristicRead, which decides what else to read.
            writer?.isGattBusy = true
            gatt.readCharacteristic(
                gatt.getService(notificationServiceUUID).getCharacteristic(notificationCharacteristicUUID))
        }

        /**
         * Update information about characteristic
         * @param characteristic Loaded characteristic
         * @param gatt Bluetooth gatt
         * @param status if read was successfully
         */
        override fun onCharacteristicRead(gatt: BluetoothGatt,
                                                   characteristic: BluetoothGattCharacteristic, status: Int) {
            // run lets the TrackPlayer branch leave with return@run while still inside the
            // callback.
            run {
                val log = Settings.get().debug.isLog
                // Every read result clears the busy flag before anything else is checked.
                writer?.isGattBusy = false

                // While playback is enabled, pending reads are dropped and the value is ignored;
                // no further read is issued here.
                if (TrackPlayer.isEnabled) {
                    characteristicQueue.clear()
                    return@run
                }

                val value = characteristic.value

                if (characteristic.uuid == notificationCharacteristicUUID) {
                    // Passes a copy, so getNotificaitionType cannot alter value, which is parsed
                    // again in the branches below.
                    val messages = Notification.getNotificaitionType(applicationContext, ArrayUtils.clone(value))
                    if (log) Debug.log("NOTIF ${characteristic.uuid.toString().substring(0, 8)}…: ${DataParserHelper.parseNotification(value)}, ${ArrayUtils.toString(messages)}")
                    // Three cases: a successful channel switch, a settings update, or otherwise a
                    // bit string naming the characteristics that changed.
                    if (messages.contains(Notification.NOTIF_CHANNEL_SUCCESS)) {
                        Settings.get().hunter.lastChannel = Settings.get().lastRequestedChannel

                        // Collar positions are 1-based, hence collar - 1. The loop stops at the
                        // first position with no settings, so with collars [1, 3] and settings
                        // only at index 0, collar 1 is updated and collar 3 is not.
                        val collars = DataParserHelper.parseCollarsPositionsFromNotification(value)
                        for (collar in collars) {
                            val setDeviceSettings = Settings.get().getDeviceSettingsAtPosition(applicationContext, collar - 1) ?: break
                            setDeviceSettings.lastChannel = Settings.get().lastRequestedChannel
                        }
                    } else if (messages.contains(Notification.SETTINGS_UPDATE)) {
                        // Re-reads everything as a first-time read, which also clears the device
                        // cache.
                        this@Callback.addAllCharacteristicsToRead("11111111111111111111111111111111") // Read all setting again
                        requestCharacteristics(gatt)
                        settingsUpdate = true
                        // Each update posts its own reset. With two updates 2 s apart, the flag is
                        // cleared 6 s after the first one.
                        Handler(Looper.getMainLooper()).postDelayed({ settingsUpdate = false },6000)
                    } else {
                        // The parsed notification is a bit string. For example, a string ending in
                        // "0101" queues services 0 and 2 (see addAllCharacteristicsToRead).
                        this@Callback.addAllCharacteristicsToRead(DataParserHelper.parseNotification(value))
                        requestCharacteristics(gatt)
                    }
                } else if (characteristic.uuid == deviceCharacteristicUUID) { // Handler characteristic
                    // Advancing first issues the next read before this value is handed to
                    // characteristicsManager.
                    nextCharacteristic()
                    if (log) Debug.log("READ HAND ${characteristic.uuid.toString().substring(0, 8)}…: ${DataParserHelper.bytesToString(value)}")

                    // The handler characteristic has its own parser, readHand, instead of add.
                    characteristicsManager!!.readHand(characteristic)
                } else { // Non-Handler characteristic
                    nextCharacteristic()
                    if (log) Debug.log("READ ${characteristic.uuid.toString().substring(0, 8)}…: ${DataParserHelper.bytesToString(value)}")

                    // Stores the value and marks it as part of a settings update while
                    // settingsUpdate is true.
                    characteristicsManager!!.add(characteristic, settingsUpdate)
                }
            }
        }

        /**
         * Add all characteristics which have new information in binaryData to reading queue
         * @param binaryData 31 to 0
         */
        fun addAllCharacteristicsToRead(binaryData: String) {
            // The queue is filled before this function returns, so a following request sees the
            // new entries.
            run {
                // Without a connection nothing is queued, so the requestCharacteristics call that
                // follows finds an empty queue.
                if (gatt == null) return // Can't read characteristics without gatt service

                // Only the exact 32-ones string counts as first time. Any other string appends
                // entries even if they are already queued.
                val isFirstTime = binaryData == "11111111111111111111111111111111"
                if (isFirstTime) DevicesManager.instance(applicationContext).clearCache()

                // Scans right to left: the character at index i maps to service ID 31 - i, so the
                // last character is ID 0. Index 0 always means the handler characteristic,
                // whatever the string length. For the 4-character string "1001", i=3 queues ID 28
                // and i=0 queues the handler.
                for (i in binaryData.length - 1 downTo 0) {
                    if (binaryData[i] == '1') {
                        val serviceId = 31 - i // default collar service ID
                        if (i == 0) {
                            characteristicQueue.add(gatt!!.getService(deviceServiceUUID)
                                .getCharacteristic(deviceCharacteristicUUID))
                            break
                        }
                        try {
                            // A service or characteristic position beyond what the device reports
                            // ends the whole scan, so bits further left, including the handler
                            // bit, are not queued.
                            if (characteristicsManager!!.getServicePosition(serviceId) >= gatt!!.services.size) {
                                break
                            }
                            val service: BluetoothGattService = gatt!!.services[characteristicsManager!!.getServicePosition(serviceId)]
                            if (characteristicsManager!!.getCharacteristicPosition(serviceId,1) >= service.characteristics.size) {
                                break
                            }

                            val characteristic = service.characteristics[characteristicsManager!!.getCharacteristicPosition(serviceId, 1)]

                            // Position 1 is queued before position 0 for every service ID.
                            if (!isFirstTime || !characteristicQueue.contains(characteristic)) {
                                characteristicQueue.add(characteristic)
                            }
                            // Always request min priority char too
                            val secondCharacteristic = service.characteristics[characteristicsManager!!.getCharacteristicPosition(serviceId, 0)]

                            if (!isFirstTime || !characteristicQueue.contains(secondCharacteristic)) {
                                characteristicQueue.add(secondCharacteristic)
                            }
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                            FirebaseCrashlytics.getInstance().recordException(e)
                        }
                    }
                }
            }
        }
    }

    /**
     * A null device leaves the service running without a connection. Any exception while
     * connecting stops the service.
     */
    private fun connect(device: BluetoothDevice?) {
        if (device != null) {
            try {
                // autoConnect is true, so Android keeps trying to reach the device in the
                // background. Each connection gets its own Callback and queue.
                gatt = device.connectGatt(this, true, Callback())
                // Every connection gets a new writer bound to the new handle, replacing the
                // companion's previous one.
                writer = BluetoothDataWriter(gatt!!)
                if (gatt == null) {
                    stopSelf()
                } else {
                    gatt!!.connect()
                }
            } catch (e: java.lang.Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
                stopSelf()
            }
        }
    }

    /**
     * Returning null makes the service start-only; clients cannot bind to it.
     */
    override fun onBind(intent: Intent): Nothing? {
        return null // Disable bind
    }

    override fun onCreate() {
        // The foreground notification is posted first, before anything else in onCreate.
        startForegroundNotification()
        setDefaultUncaughtExceptionHandler()
        // Lets ConnectionManager trigger a close-and-reconnect through reset.
        ConnectionManager.resetBluetoothListener = { reset() }
        super.onCreate()

        // Reset data for service
        BluetoothInputManager.onNewConnection()

        // The first check runs after 6000 ms and then every 4000 ms on the Timer thread. The
        // service stops only when the adapter reports disabled; a null adapter yields null and
        // keeps it running.
        bluetoothEnabledTimerCheck = Timer()
        bluetoothEnabledTimerCheck.schedule(object : TimerTask() {
            override fun run() {
                val isEnabled = ConnectionManager.bluetoothAdapter?.isEnabled
                if (isEnabled == false) {
                    stopSelf()
                }
            }

        }, 6000, 4000)
    }

    /**
     * Each start request creates a new CharacteristicsManager and calls connect again with the
     * saved device.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Debug.log("BLUETOOTH SERVICE started")
        characteristicsManager = CharacteristicsManager(this)
        isRunning = true
        ConnectionManager.listeners.add(this)
        bluetoothAdapter = ConnectionManager.bluetoothAdapter
        // Reports disconnected before connecting, so listeners start from a known state.
        ConnectionManager.deviceState = BluetoothGatt.STATE_DISCONNECTED
        ConnectionManager.onConnectionChanged(this)

        val device = ConnectionManager.getSavedDevice(this) // get connected device
        connect(device)
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY
    }

    override fun onDestroy() {
        // Cancelled first, so a pending check cannot call stopSelf during teardown.
        bluetoothEnabledTimerCheck.cancel()

        Debug.log("BLUETOOTH SERVICE destroyed")
        RecorderLogInstance.lastReasonToEndRecord("Bluetooth service destroyed")
        // The recorder log gets an entry only while a recording is active; the end reason above is
        // always set.
        if (Recorder.instance(this).record != null) {
            RecorderLog.log("!BLUETOOTH SERVICE DESTROYED")
        }
        isRunning = false
        // Clearing the shared handle makes later static writes return early.
        if (bluetoothAdapter != null && gatt != null) {
            gatt!!.disconnect()
            gatt!!.close()
            gatt = null
        }
        ConnectionManager.deviceState = BluetoothGatt.STATE_DISCONNECTED
        ConnectionManager.onConnectionChanged(this)
        BluetoothInputManager.stop()
        ConnectionManager.listeners.remove(this)
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Id 1 is the id used by startForeground and updateNotification.
        notificationManager.cancel(1)
        super.onDestroy()
    }

    /**
     * Installs a process-wide handler at most once per service instance, guarded by the
     * uncaughtExceptionHandler field. It keeps the previous default so main-thread crashes still
     * reach it.
     */
    private fun setDefaultUncaughtExceptionHandler() {
        val defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
        if (uncaughtExceptionHandler == null) {
            uncaughtExceptionHandler = object : Thread.UncaughtExceptionHandler {
                override fun uncaughtException(thread: Thread, throwable: Throwable) {
                    // Exceptions on any other thread are logged and swallowed. Only the main
                    // thread's exceptions are forwarded.
                    if ("main" != thread.name) { // only main thread has ability
                        throwable.printStackTrace()
                        val errors = StringWriter()
                        throwable.printStackTrace(PrintWriter(errors))
                        if (Recorder.instance(this@BluetoothService).record != null) {
                            RecorderLog.log("!BLUETOOTH SERVICE ERROR $errors")
                        }
                        RecorderLogInstance.lastReasonToEndRecord("Bluetooth service crash (${throwable})")

                        // Returning here means the previous default handler is never invoked for
                        // non-main threads.
                        return
                    }
                    defaultUncaughtExceptionHandler?.uncaughtException(thread, throwable)
                }
            }

            Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler)
        }
    }

    /**
     * Runs only on Android O and later. On older versions the service is not promoted to the
     * foreground here.
     */
    private fun startForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val builder = NotificationCompat.Builder(this, "dogtrace_services")
                .setContentTitle(getString(R.string.bluetooth_searching))
                .setSmallIcon(R.drawable.ic_bluetooth_black)
                .setColor(getColor(R.color.colorPrimary))
                .setColorized(true)
                .setPriority(NotificationCompat.PRIORITY_MIN)
            builder.setContentText(BluetoohDeviceManager.instance(this).deviceName)
            val notification = builder.build()
            startForeground(1, notification)
        }
    }

    /**
     * Replaces the notification posted under id 1 with the current status text and a disconnect
     * action. The action sends the STOP_BLUETOOTH_SERVICE broadcast.
     */
    private fun updateNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val builder = NotificationCompat.Builder(this, "dogtrace_services")
            builder.setContentTitle(getString(ConnectionManager.status.statusText))
                .setSmallIcon(R.drawable.ic_bluetooth_black)
                .setColor(getColor(R.color.colorPrimary))
                .setColorized(true)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .addAction(R.drawable.ic_cancel, getString(R.string.disconnect),
                    PendingIntent.getBroadcast(this, 0,
                        Intent("cz.rentalio.dogtrace.gps.STOP_BLUETOOTH_SERVICE"),
                        PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            )
            builder.setContentText(BluetoohDeviceManager.instance(this).deviceName)

            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.notify(1, builder.build())

        }
    }

    /**
     * Assigned in onStartCommand; the callback dereferences it with !!, so it must be set before
     * any read result arrives.
     */
    private var characteristicsManager: CharacteristicsManager? = null

    /**
     * Both connection and bonding changes simply refresh the notification text.
     */
    override fun onConnectionChanged(connectionState: ConnectionManager.Status) {
        updateNotification()
    }

    override fun onBondingChanged(status: Int) {
        updateNotification()
    }

    companion object {
        /**
         * All three service UUIDs are equal, so the notification, write and handler
         * characteristics sit in one GATT service and are told apart by characteristic UUID.
         */
        val notificationServiceUUID: UUID = UUID.fromString("00001010-0000-1000-8000-00805f9b34fb")
        val notificationCharacteristicUUID: UUID = UUID.fromString("00001012-0000-1000-8000-00805f9b34fb")
        val writeServiceUUID: UUID = UUID.fromString("00001010-0000-1000-8000-00805f9b34fb")
        val writeCharacteristicUUID: UUID = UUID.fromString("00001013-0000-1000-8000-00805f9b34fb")
        val deviceServiceUUID: UUID = UUID.fromString("00001010-0000-1000-8000-00805f9b34fb")
        val deviceCharacteristicUUID: UUID = UUID.fromString("00001011-0000-1000-8000-00805f9b34fb")
        /**
         * Shared between the running service and the static write function. connect sets it, and
         * reset and onDestroy clear it.
         */
        private var gatt: BluetoothGatt? = null
        /**
         * True from onStartCommand until onDestroy; only this class can change it.
         */
        var isRunning = false
            private set
        /**
         * Replaced on every connect. Its isGattBusy flag is set before each read and cleared when
         * a read result arrives.
         */
        private var writer: BluetoothDataWriter? = null

        /**
         * Write a command for the animal into the write characteristic.
         * Values after led are sent only for hand version 3 and newer.
         */
        @JvmStatic
        fun writeBytesToWriteCharacteristic(animalId: Int, shockLevel: Int, tone: Int, led: Int, shockSettings: Int,
                                            moveSens: Int, moveDelay: Int, huntRadius: Int, huntTime: Int,
                                            volume1: Int, volume2: Int, cmd: Int, data: Int) {

            if (gatt == null) return // Can't write without gatt service
            try {
                val stream = ByteArrayOutputStream()
                // Field order is animalId, shockLevel, tone, led. Hand version 3 or newer appends
                // shockSettings, the pairs (moveSens, moveDelay), (huntRadius, huntTime) and
                // (volume2, volume1) with volume2 first, then cmd and data.
                stream.write(DataParserHelper.intToByte32(animalId))
                stream.write(DataParserHelper.intToByte8(shockLevel))
                stream.write(DataParserHelper.intToByte8(tone))
                stream.write(DataParserHelper.intToByte8(led))

                if (Settings.handVersion >= 3) {
                    stream.write(DataParserHelper.intToByte8(shockSettings))
                    stream.write(DataParserHelper.intToByte4and4(moveSens, moveDelay))
                    stream.write(DataParserHelper.intToByte4and4(huntRadius, huntTime))
                    stream.write(DataParserHelper.intToByte4and4(volume2, volume1))
                    stream.write(DataParserHelper.intToByte8(cmd))
                    stream.write(DataParserHelper.intToByte8(data))
                }

                // The bytes are handed to the writer; with no writer the command is dropped
                // without logging.
                writer?.putWriteRequest(stream.toByteArray())
            } catch (e: IOException) {
                Debug.logW("WRITE ERROR $e")
                Log.d("DControl", "exception; " + e.message)
                e.printStackTrace()
            }
        }
    }

}
