/*
 * Stores the parts of a GPS recording in progress (entries, summary and info) in a working
 * recording directory. When the recording is finished, it packs that directory into an archive
 * inside a per-recording folder under the saved-tracks directory and then deletes the working
 * directory. The entries and summary saves copy their input first and, when async, run in
 * GlobalScope on the IO dispatcher, so their callbacks fire on a background thread. saveRecording
 * zips whatever recordingDir holds at that moment, so the parts must be written before it is
 * called.
 */
package cz.rentalio.dogtrace.gps.recording.io

import android.content.Context
import cz.telvotor.uiutils.md5
import cz.rentalio.dogtrace.gps.recording.models.entries.EntriesFile
import cz.rentalio.dogtrace.gps.recording.models.info.InfoFile
import cz.rentalio.dogtrace.gps.recording.models.summary.SummaryFile
import java.io.File
import kotlin.io.deleteRecursively
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.zeroturnaround.zip.ZipUtil

class RecorderDataManager(val context: Context) {
    val recordingDir: File = RecordFolder.RECORDING.file(context)
    val savedDir: File = RecordFolder.SAVED_TRACKS.file(context)

    /**
     * Entries are written back to back as their createDataString bytes. If a write throws, the
     * stream is still closed but the callback is skipped.
     */
    fun save(fileData: EntriesFile, async: Boolean = true, callback: (() -> Unit)? = null) {
        val work = { workFile: EntriesFile ->
            IOUtils.prepareOutputStream(workFile.name, recordingDir) { output ->
                try {
                    workFile.data.forEach { entry ->
                        entry.createDataString().toByteArray().let { bytes ->
                            output.write(bytes)
                        }
                    }
                } finally {
                    output.close()
                }
                callback?.invoke()
            }
        }

        val file = fileData.copy()
        if (async) {
            GlobalScope.launch(Dispatchers.IO) { work(file) }
        } else {
            work(file)
        }

    }

    fun save(fileData: SummaryFile, async: Boolean = true, callback: (() -> Unit)? = null) {
        val work = { workFile: SummaryFile ->
            IOUtils.saveAsJson(workFile, recordingDir)
            callback?.invoke()
        }

        val file = fileData.copy()
        if (async) {
            GlobalScope.launch(Dispatchers.IO) { work(file) }
        } else {
            work(file)
        }
    }

    /**
     * Unlike the other save overloads, this one always runs on the calling thread.
     */
    fun save(fileData: InfoFile, dir: File = recordingDir, callback: (() -> Unit)? = null) {
        val file = fileData.copy()
        IOUtils.saveAsJson(file, dir)
        callback?.invoke()
    }

    internal fun deleteRecording() {
        recordingDir.deleteRecursively()
    }

    fun getEndAtFromLatestFile(): Long? {
        val latestFile = searchLatestEntry()
        if (latestFile != null) {
            // Timestamp of the last entry that has a valid (non -1) timestamp
            return PlayerDataManager(context).loadEntriesFile(latestFile)?.data
                ?.lastOrNull { it.timestamp != -1L }?.timestamp
        }
        return null
    }

    // Finds the "entries_part<N>" file with the highest N in the recording directory
    private fun searchLatestEntry(): File? {
        data class Result(var value: Int = -1, var file: File? = null)

        val result = Result()
        // A missing directory makes listFiles return null, so the method returns null.
        recordingDir.listFiles()?.forEach { file ->
            if (file.name.contains("entries_part")) {
                // For example, entries_part2 and entries_part10 yield 10. A name such as
                // entries_part3.json gives null here and is ignored.
                val number = file.name.replace("entries_part", "").toIntOrNull()
                if (number != null && number > result.value) {
                    result.value = number
                    result.file = file
                }
            }
        }
        return result.file
    }

    fun saveRecording(infoFile: InfoFile, callback: ((Boolean) -> Unit)? = null) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                // The info file is written into recordingDir first, so it is included in the
                // archive.
                save(infoFile)

                savedDir.mkdir()
                // The folder name depends only on startAt, so saving the same start time again
                // reuses this folder.
                val recordDir = File(savedDir, "record_" + infoFile.startAt.toString().md5())
                recordDir.mkdir()

                val recordFile = File(recordDir, "track.dogtracerecord")
                ZipUtil.pack(recordingDir, recordFile, 9)

                // This mutates the caller's infoFile before it is written beside the archive.
                infoFile.size = recordFile.length()
                infoFile.path = recordDir.name
                IOUtils.saveAsJson(infoFile, recordDir)

                // The working directory is deleted only after packing succeeds. Any exception
                // before this point reports false and keeps recordingDir.
                deleteRecording()
                callback?.invoke(true)
            } catch (e: Exception) {
                callback?.invoke(false)
            }
        }
    }

}
