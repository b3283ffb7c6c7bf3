/*
 * Exports a saved track to a document Uri in one of three forms. KML and GPX exports unpack the
 * track's archive into a shared export cache folder on a background coroutine, then collect every
 * entries file and the info.json found there, turn them into text with a lines creator and write
 * that text to the Uri. The record export copies the archive bytes unchanged. Each unpack first
 * empties the cache folder, so its contents always come from the most recently unpacked track.
 */
package cz.rentalio.dogtrace.gps.recording.io.exportimport

import android.content.Context
import android.net.Uri
import com.google.gson.Gson
import cz.rentalio.dogtrace.gps.recording.io.IOUtils
import cz.rentalio.dogtrace.gps.recording.io.PlayerDataManager
import cz.rentalio.dogtrace.gps.recording.io.RecordFolder
import cz.rentalio.dogtrace.gps.recording.io.exportimport.gpx.GpxLinesCreator
import cz.rentalio.dogtrace.gps.recording.io.exportimport.kml.KmlLinesCreator
import cz.rentalio.dogtrace.gps.recording.models.entries.TimeEntry
import cz.rentalio.dogtrace.gps.recording.models.info.InfoFile
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.zeroturnaround.zip.ZipUtil

class Export(val context: Context) {

    /**
     * Holds one subfolder per saved track, each with a track.dogtracerecord archive inside.
     */
    private val savedDir: File = RecordFolder.SAVED_TRACKS.file(context)
    private val exportCacheDir = RecordFolder.TEMP_EXPORT.file(context)


    /**
     * Returns at once, and the file is written later on an IO thread. A null trackFile or path
     * does nothing.
     */
    fun exportKMLFile(uri: Uri, trackFile: InfoFile?) {
        val playerDataManager = PlayerDataManager(context)
        val entries = arrayListOf<TimeEntry>()
        trackFile?.path?.let {
            unzipTrack(it) {
                // Entries are appended in the order getAllFiles returns the files that match the
                // entries_ prefix.
                for (file in IOUtils.getAllFiles(exportCacheDir, "entries_")) {
                    playerDataManager.loadEntriesFile(file).data.forEach { entry ->
                        entries.add(entry)
                    }
                }
                val info = Gson().fromJson(File(exportCacheDir, "info.json").readText(), InfoFile::class.java)
                val linesCreator = KmlLinesCreator(info, entries, info.trackName ?: "Dogtrace Track")
                // If the resolver gives no stream, nothing is written; use closes the stream after
                // writing.
                context.contentResolver.openOutputStream(uri)?.use { stream ->
                    stream.write(linesCreator.string.toByteArray())
                }
            }
        }
    }

    /**
     * Works like the KML export, but builds GPX text with GpxLinesCreator.
     */
    fun exportGPXFile(uri: Uri, trackFile: InfoFile?) {
        val playerDataManager = PlayerDataManager(context)
        val entries = arrayListOf<TimeEntry>()
        trackFile?.path?.let {
            unzipTrack(it) {
                for (file in IOUtils.getAllFiles(exportCacheDir, "entries_")) {
                    val newEntriesFile = playerDataManager.loadEntriesFile(file)
                    newEntriesFile.data.forEach { entry ->
                        entries.add(entry)
                    }
                }
                val info = Gson().fromJson(File(exportCacheDir, "info.json").readText(), InfoFile::class.java)
                val linesCreator = GpxLinesCreator(info, entries, info.trackName ?: "Dogtrace Track")
                context.contentResolver.openOutputStream(uri)?.use { stream ->
                    stream.write(linesCreator.string.toByteArray())
                }
            }
        }
    }

    fun exportRecordFile(uri: Uri, trackFile: InfoFile?) {
        // Runs on the calling thread. readBytes loads the whole archive into memory; a missing
        // archive exports nothing.
        val recordFile = File(savedDir, "${trackFile?.path}/track.dogtracerecord")
        // If trackFile or its path is null, the path contains the text "null" and this check
        // decides the outcome.
        if (!recordFile.exists()) return
        val fileContent = recordFile.readBytes()
        context.contentResolver.openOutputStream(uri)?.use { stream ->
            stream.write(fileContent)
        }
    }

    // Unpacks the saved track into the export cache; onDone runs only if unpacking succeeds, and a
    // failure there or in onDone is only logged, so nothing is exported.
    private fun unzipTrack(name: String, onDone: () -> Unit) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                exportCacheDir.apply {
                    deleteRecursively()
                    // Emptying and recreating the folder keeps files from an earlier unpacked
                    // track out of the entries and info that onDone reads.
                    mkdir()
                }
                val trackFile = File(savedDir, "$name/track.dogtracerecord")
                ZipUtil.unpack(trackFile, exportCacheDir)
                onDone()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
