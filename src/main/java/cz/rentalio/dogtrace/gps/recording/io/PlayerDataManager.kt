/*
 * Reads and writes track data in two app folders: saved tracks, where each subfolder holds an
 * info.json and a zipped track.dogtracerecord, and a temporary playing folder that loadTrack fills
 * by unzipping one saved track. The entries, summaries and playing-info loaders read from the
 * playing folder, so they expect loadTrack to have finished first. Saved info is parsed according
 * to its version, and getAllSavedTracks collects it for every subfolder.
 */
package cz.rentalio.dogtrace.gps.recording.io

import android.content.Context

import com.google.gson.Gson

import cz.rentalio.dogtrace.gps.recording.backwardcomptibility.TrackInfoVersion
import cz.rentalio.dogtrace.gps.recording.backwardcomptibility.v1.V1RecordInfoModel
import cz.rentalio.dogtrace.gps.recording.models.entries.EntriesFile
import cz.rentalio.dogtrace.gps.recording.models.entries.EntriesFileData
import cz.rentalio.dogtrace.gps.recording.models.entries.TimeEntry
import cz.rentalio.dogtrace.gps.recording.models.info.InfoFile
import cz.rentalio.dogtrace.gps.recording.models.summary.SummaryFile
import cz.rentalio.dogtrace.gps.settings.model.RecordSettings
import cz.rentalio.dogtrace.gps.settings.model.device.HunterSettings

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.zeroturnaround.zip.ZipUtil

class PlayerDataManager(val context: Context) {

    /**
     * RecordFolder.file creates both folders when this object is constructed.
     */
    private val playingDir = RecordFolder.TEMP_PLAYING.file(context)
    private val savedDir = RecordFolder.SAVED_TRACKS.file(context)

    fun loadEntriesFile(partFileNumber: Int): EntriesFile {
        // The part number is zero-padded to four digits, so 7 reads entries_part0007; padStart
        // never truncates, so 12345 reads entries_part12345.
        return loadEntriesFile(File(playingDir, "entries_part${partFileNumber.toString().padStart(4, '0')}"))
    }

    fun loadEntriesFile(file: File): EntriesFile {
        return try {
            val fileAsString = file.readText()
            val entriesFile = EntriesFile("")
            val data = entriesFile.data
            // Each line becomes one TimeEntry, in order; any failure, from a missing file to a
            // line TimeEntry cannot parse, drops the whole result and returns the fallback below.
            for (entryString in fileAsString.split("\n")) {
                data.add(TimeEntry.createFromString(entryString))
            }
            entriesFile
        } catch (e: Exception) {
            EntriesFile("not found", EntriesFileData())
        }
    }

    fun loadSummaries(): ArrayList<SummaryFile> {
        val result = ArrayList<SummaryFile>()
        // Read and parse failures are not caught here and reach the caller.
        val files = IOUtils.getAllFiles(playingDir, "summary_")
        for (file in files) {
            val fileContent = file.readText()
            result.add(Gson().fromJson(fileContent, SummaryFile::class.java))
        }
        return result
    }

    fun loadPlayingInfo(): InfoFile {
        val fileContent = File(playingDir, "info.json").readText()
        return Gson().fromJson(fileContent, InfoFile::class.java)
    }

    private fun loadSavedInfo(path: String): InfoFile {
        val fileContent = File(savedDir, "$path/info.json").readText()
        val versionInfo = Gson().fromJson(fileContent, TrackInfoVersion::class.java)
        // Tracks without a version or with version 1 use the older info model
        return if ((versionInfo.version ?: 0) <= 1) {
            val v1 = Gson().fromJson(fileContent, V1RecordInfoModel::class.java)
            // Missing start, end and size values become 0, and the settings are fresh defaults.
            val startAt: Long = v1.startTimestamp ?: 0
            val endAt: Long? = v1.endTimestamp
            val name = v1.name
            val entriesCount: Long = (v1.size ?: 0).toLong()
            InfoFile(startAt, endAt ?: 0, 1, size = entriesCount, path = path, trackName = name, settings = RecordSettings(), hunterSettings = HunterSettings())
        } else {
            val result = Gson().fromJson(fileContent, InfoFile::class.java)
            // The path comes from the folder name and overrides whatever the JSON held.
            result.path = path
            result
        }
    }

    fun updateSavedInfo(path: String, info: InfoFile) {
        val file = File(savedDir, "$path/info.json")
        val infoJson = Gson().toJson(info)
        file.writeText(infoJson)
    }

    fun delete(info: InfoFile) {
        val file = File(savedDir, info.path.toString())
        file.deleteRecursively()
    }

    fun getAllSavedTracks(): ArrayList<InfoFile> {
        val result = ArrayList<InfoFile>()
        if (savedDir.exists()) {
            savedDir.listFiles()?.forEach {
                try {
                    // Each subfolder name is used as the track path; a folder whose info.json is
                    // absent or unreadable is skipped.
                    result.add(PlayerDataManager(context).loadSavedInfo(it.name))
                } catch (e: Exception) {
                    // do nothing
                }
            }
        }
        return result
    }

    fun loadTrack(name: String, onDone: () -> Unit) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                // The old playing contents are wiped first, and mkdir recreates the folder that
                // deleteRecursively removed so unpack has a target.
                playingDir.deleteRecursively()
                playingDir.mkdir()
                ZipUtil.unpack(File(File(savedDir, name), "track.dogtracerecord"), playingDir)
                // onDone runs on the IO thread in both branches, whether or not unpacking
                // succeeded, so callers cannot tell the outcome from it.
                onDone.invoke()
            } catch (e: Exception) {
                onDone.invoke()
            }
        }
    }
}
