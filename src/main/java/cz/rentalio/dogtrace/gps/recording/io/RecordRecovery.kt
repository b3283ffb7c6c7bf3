/*
 * Detects a recording left unfinished in the recording folder and asks the user what to do with
 * it. checkOldRecord reads info.json into the shared info field, and when that succeeds showDialog
 * offers save, delete or cancel, with save and delete going through RecorderDataManager. Every
 * dialog choice also calls Recorder clearAll before onResult runs. Without readable info, onResult
 * is called at once.
 */
package cz.rentalio.dogtrace.gps.recording.io

import android.content.Context

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson

import cz.rentalio.dogtrace.gps.recording.debug.RecorderCrash
import cz.rentalio.dogtrace.gps.recording.debug.RecorderLogInstance
import cz.rentalio.dogtrace.gps.recording.models.info.InfoFile
import cz.rentalio.dogtrace.gps.recording.recorder.Recorder
import cz.rentalio.dogtrace.gps.recording.ui.dialogs.RecordRecoveryDialog
import cz.telvotor.uiutils.runOnUiThread

import java.io.File

import org.apache.commons.lang3.StringUtils

class RecordRecovery(val context: Context) {

    private val dir = RecordFolder.RECORDING.file(context)
    private val dataManager = RecorderDataManager(context)
    /**
     * Set by checkOldRecord and read by showDialog and save; it stays null when no readable
     * info.json was found.
     */
    private var info: InfoFile? = null

    fun checkOldRecord(onResult: (() -> Unit)) {
        if (dir.exists()) {
            info = getInfo()
            if (info != null) {
                showDialog {
                    Recorder.instance(context).clearAll()
                    onResult.invoke()
                }
            } else {
                onResult.invoke()
            }
        } else {
            onResult.invoke()
        }
    }

    private fun getInfo(): InfoFile? {
        val infoFile = File(dir, "info.json")
        return if (infoFile.exists()) {
            val fileContent = infoFile.readText()
            // An info.json left empty, as when the app dies while rewriting it, is not readable.
            val info = Gson().fromJson(fileContent, InfoFile::class.java) ?: return null
            // The name gets the current time in milliseconds appended, and endAt comes from the
            // latest data file, or 0 when none gives one.
            info.trackName = "Recovered track ${System.currentTimeMillis()}"
            info.name = "info.json"
            info.endAt = dataManager.getEndAtFromLatestFile() ?: 0
            info
        } else {
            null
        }
    }

    private fun showDialog(onResult: (() -> Unit)) {
        val currentInfo = info
        if (currentInfo != null) {
            RecordRecoveryDialog(context, currentInfo) { mode, sendLog, trackName ->
                currentInfo.trackName = trackName
                when (mode) {
                    RecordRecoveryDialog.Mode.CANCEL -> onResult.invoke()
                    RecordRecoveryDialog.Mode.SAVE -> save(onResult)
                    RecordRecoveryDialog.Mode.DELETE -> {
                        delete()
                        onResult.invoke()
                    }
                }
                // The log is sent once the chosen action has started; a save still runs on.
                if (sendLog) {
                    sendLog(currentInfo, mode)
                }
            }.show()
        }
    }

    private fun sendLog(info: InfoFile, result: RecordRecoveryDialog.Mode) {
        try {
            val f = File(RecorderLogInstance.logFolder, "recordlog_${info.id}.txt")
            val logText = f.readText()
            FirebaseCrashlytics.getInstance().apply {
                log(Gson().toJson(info))
                // Only the last 2048 characters of the log are sent, as one Crashlytics log line
                // per text line, and the recorded RecorderCrash carries them with the chosen mode
                // as the option key.
                StringUtils.right(logText, 2048).split("\n").forEach { ln ->
                    log(ln)
                }
                setCustomKey("option", result.toString())
                recordException(RecorderCrash())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun save(onSaved: () -> Unit) {
        // The callback from saveRecording is posted to the UI thread before onSaved runs.
        info?.let { dataManager.saveRecording(it) { runOnUiThread(onSaved) } }
    }

    private fun delete() {
        dataManager.deleteRecording()
    }
}
