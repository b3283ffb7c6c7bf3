/*
 * Holds the metadata of one recorded track stored as info.json: its time span, per-device and
 * record settings, and its pause/resume history. Folder size is measured on request through a
 * callback, and records compare against a raw timestamp.
 */
package cz.rentalio.dogtrace.gps.recording.models.info

import android.content.Context
import cz.telvotor.uiutils.md5
import cz.rentalio.dogtrace.gps.recording.io.IOUtils
import cz.rentalio.dogtrace.gps.recording.io.RecorderDataManager
import cz.rentalio.dogtrace.gps.recording.models.RecordFile
import cz.rentalio.dogtrace.gps.settings.model.RecordSettings
import cz.rentalio.dogtrace.gps.settings.model.device.DeviceSettings
import cz.rentalio.dogtrace.gps.settings.model.device.HunterSettings

/**
 * The default id is the md5 extension applied to startAt's decimal text, so records with equal
 * startAt get equal ids.
 */
data class InfoFile(
    var startAt: Long,
    var endAt: Long,
    var version: Int = 6,
    var id: String = startAt.toString().md5(),
    var devicesConfig: HashMap<Int, DeviceSettings> = hashMapOf(),
    var size: Long = 0,
    var path: String? = null,
    var trackName: String? = "Unnamed track",
    var settings: RecordSettings,
    var hunterSettings: HunterSettings = HunterSettings(),
    var states: ArrayList<StateChange> = arrayListOf(),
    var v1Stats: Boolean = false
): RecordFile("info.json"), Comparable<Long> {

    // A still running record (endAt == 0) is measured up to now
    val duration get() = (if (endAt == 0L) System.currentTimeMillis() else endAt) - startAt

    fun computeRecordSize(context: Context, onDone: (Long) -> Unit) {
        // With a null path, nothing is measured and onDone is never called.
        this.path?.let {
            IOUtils.getFolderSizeInSaved(
                it, RecorderDataManager(context).savedDir,
                onDone
            )
        }
    }

    /**
     * Orders by startAt against a plain timestamp; for example, startAt 100 against 200 gives -1.
     */
    override fun compareTo(other: Long) = when {
        startAt < other -> -1
        startAt == other -> 0
        else -> 1
    }

    data class StateChange(
        var state: State,
        var timestamp: Long
    )

    enum class State {
        PAUSED,
        RESUMED
    }
}
