package cz.rentalio.dogtrace.gps.recording.recorder

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import cz.rentalio.dogtrace.gps.Constants
import cz.rentalio.dogtrace.gps.Dogtrace
import cz.rentalio.dogtrace.gps.R
import cz.rentalio.dogtrace.gps.bluetooth.data.BluetoothInputManager
import cz.rentalio.dogtrace.gps.bluetooth.data.models.Collar
import cz.rentalio.dogtrace.gps.location.LocationManager
import cz.rentalio.dogtrace.gps.location.model.Coords
import cz.rentalio.dogtrace.gps.mainui.MainActivity
import cz.rentalio.dogtrace.gps.map.MapController
import cz.rentalio.dogtrace.gps.map.updaters.lines.AbstractPathUpdater
import cz.rentalio.dogtrace.gps.settings.Settings
import cz.telvotor.uiutils.runOnUiThread
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Drives the running [Record]: starts it with its notification, feeds it every collar and hunter
 * update, pauses it during playback and stops it (by the user, at the maximum duration or on a
 * crash) by saving it to the saved tracks.
 */
class Recorder(val context: Context) {

    /** The running record; null when not recording. */
    var record: Record? = null

    val isRunning: Boolean
        get() = record != null

    var isPaused = false

    /** Lines of the running record for the map, keyed by one collar per device. */
    val allLines: HashMap<Collar, ArrayList<AbstractPathUpdater.PathData>>
        get() {
            val devices = hashMapOf<Int, Collar>()
            val result = HashMap<Collar, ArrayList<AbstractPathUpdater.PathData>>()
            record?.getAllPathsToRender()?.forEach { path ->
                val device = devices.getOrPut(path.deviceId) {
                    Collar().apply {
                        deviceId = path.deviceId
                        color = path.color ?: Color.BLACK
                    }
                }
                result.getOrPut(device) { arrayListOf() }
                    .add(AbstractPathUpdater.PathData(path.points.map { Coords(it) }, path.bark))
            }
            return result
        }

    fun start() {
        isPaused = false
        record = Record(this)
        showNotification()
    }

    /**
     * Pausing writes a PAUSED mark into the record and stops new entries until resumed. A call that
     * does not change the state is ignored unless forceMove is set.
     */
    fun setPause(pause: Boolean, forceMove: Boolean = false) {
        if (isPaused == pause && !forceMove) return
        isPaused = pause
        record?.let { if (pause) it.pause() else it.resume() }
    }

    /** Called on every collar and hunter location update. */
    fun notifyNewState() {
        val record = record ?: return
        // Maximum duration in hours; 0 means unlimited
        val maxHours = Settings.get().recorder.duration
        if (maxHours > 0 && record.getDuration() > maxHours * 3_600_000L) {
            stopAndSave(null, null)
            return
        }
        record.addState(BluetoothInputManager.getCollarsList(), LocationManager.lastLocationData)
    }

    /**
     * Saves the record into files/tracks; without a name it is called after the current date.
     * onSaved runs on an IO thread once the track is saved.
     */
    fun stopAndSave(name: String?, onSaved: (() -> Unit)?) {
        val record = record ?: return
        this.record = null
        record.infoFile.trackName = if (name.isNullOrEmpty()) {
            String.format(context.getString(R.string.recorder_record), formatDate(Date()))
        } else name
        record.saveAll(onSaved)
        clearAll()
    }

    /** Forgets the running record (its files stay), its notification and its lines on the map. */
    fun clearAll() {
        record = null
        isPaused = false
        notificationManager(context).cancel(NOTIFICATION_ID)
        runOnUiThread { MapController.instance?.recorderPathUpdater?.reset(false) }
    }

    private fun showNotification() {
        val flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        val open = PendingIntent.getActivity(context, 0,
            Intent(context, MainActivity::class.java).setFlags(flags), PendingIntent.FLAG_CANCEL_CURRENT)
        val stop = PendingIntent.getActivity(context, 0,
            Intent(context, MainActivity::class.java).setAction(ACTION_STOP_RECORDING)
                .setFlags(flags or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT), PendingIntent.FLAG_CANCEL_CURRENT)

        val notification = NotificationCompat.Builder(context, Constants.NotificationGroups.RECORDER_SERVICE)
            .setSmallIcon(R.drawable.ic_point)
            .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
            .setContentTitle(context.getString(R.string.recording_notification_title))
            .setContentText(context.getString(R.string.recording_notification_description))
            .setColorized(true)
            .setOngoing(true)
            .setUsesChronometer(true)
            .setContentIntent(open)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .addAction(R.drawable.ic_cancel, context.getString(R.string.recording_notification_stop), stop)
            .build()
        notificationManager(context).notify(NOTIFICATION_ID, notification)
    }

    companion object {
        /** Action of the notification's stop intent, delivered to MainActivity. */
        const val ACTION_STOP_RECORDING = "stop_recording"
        private const val NOTIFICATION_ID = 4

        fun instance(context: Context): Recorder = (context.applicationContext as Dogtrace).recorder

        /** Cancels every notification of the app. */
        fun onStop(context: Context) {
            notificationManager(context).cancelAll()
        }

        fun formatDate(date: Date): String =
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date)

        private fun notificationManager(context: Context) =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }
}
