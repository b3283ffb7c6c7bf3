/*
 * Imports a track chosen by the user from a content uri into a new folder under the saved-tracks
 * directory. The whole file is read first on the calling thread. A background IO coroutine then
 * picks a handler by the display name's extension. Dogtracerecord files are stored as they are,
 * and their info.json is taken from the same uri unpacked as a zip. Geojson files are parsed as a
 * V1 record, whose track info is written as info.json. Any exception in the coroutine becomes a
 * false callback on the main looper.
 */
package cz.rentalio.dogtrace.gps.recording.io.exportimport

import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.OpenableColumns
import com.google.gson.Gson
import cz.telvotor.uiutils.md5
import cz.rentalio.dogtrace.gps.recording.backwardcomptibility.v1.V1RecordInfoModel
import cz.rentalio.dogtrace.gps.recording.backwardcomptibility.v1.V1RecordModel
import cz.rentalio.dogtrace.gps.recording.io.RecordFolder
import cz.rentalio.dogtrace.gps.toJson
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.zeroturnaround.zip.ZipUtil

internal class Import(val context: Context) {

    /**
     * Imports a single record file (geojson or dogtracerecord) from the given uri,
     * reporting the result to the callback on the main thread
     */
    fun importRecordFile(uri: Uri, callback: (Boolean) -> Unit) {
        // The bytes are read before the coroutine starts, so both import lambdas share them; a uri
        // that cannot be opened throws straight to the caller instead of reaching the callback.
        val file: ByteArray = readBytes(uri, context)

        // Both results are posted to the main looper, so the callback never runs on the IO thread.
        val fail =
            { Handler(Looper.getMainLooper()).post { callback.invoke(false); } }
        val success =
            { Handler(Looper.getMainLooper()).post { callback.invoke(true); } }

        val importDogTraceRecord = {
            val folder = makeNewFolder("imported_")
            File(folder, "track.dogtracerecord").writeBytes(file)
            createInfo(folder, uri)
            success.invoke()
        }

        val importGeojson = {
            val fileName = queryName(uri, context.contentResolver).replace(".geojson", "")
            val size = file.size
            val oldRecord = file.decodeToString()
            val oldRecordInfo =
                Gson().fromJson(oldRecord, V1RecordModel::class.java).trackInfo!!

            val folder = makeNewFolder("imported_v1geojson_")
            File(folder, "track.geojson").writeBytes(file)

            createInfoV1(folder, fileName, size, oldRecordInfo)
            success.invoke()
        }

        GlobalScope.launch(Dispatchers.IO) {
            try {
                val name = queryName(uri, context.contentResolver)
                when {
                    // The geojson suffix is checked first; a name with no dot yields the whole
                    // name as its last part.
                    isSufix(name, "geojson") -> importGeojson()
                    isSufix(name, "dogtracerecord") -> importDogTraceRecord()
                    else -> throw Exception("Unsupported file format")
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
                fail.invoke()
            }
        }
    }

    private fun queryName(uri: Uri, resolver: ContentResolver): String {
        val cursor: Cursor = resolver.query(uri, null, null, null, null)!!
        val nameIndex: Int = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
        cursor.moveToFirst()
        val name: String = cursor.getString(nameIndex)
        cursor.close()
        return name
    }

    /**
     * Matches when the text after the last dot contains the suffix, e.g. "a.b.geojson" gives
     * "geojson".
     */
    private fun isSufix(name: String, sufix: String): Boolean {
        val splited = name.split(".")
        val lastName = splited.last()
        return lastName.contains(sufix)
    }

    private fun makeNewFolder(prefix: String): File {
        // The folder name is the prefix plus the md5 of the current time in milliseconds.
        val newRecordFolderName = "$prefix${System.currentTimeMillis().toString().md5()}"
        val newFolder = File(RecordFolder.SAVED_TRACKS.file(context), newRecordFolderName)
        newFolder.mkdirs()
        return newFolder
    }

    private fun readBytes(uri: Uri, context: Context): ByteArray {
        val inputStream = context.contentResolver.openInputStream(uri)!!
        return inputStream.use { it.readBytes() }
    }


    private fun createInfo(newFolder: File, uri: Uri) {
        val importFolder = RecordFolder.TEMP_IMPORT.file(context)
        // The uri is opened a second time and unpacked as a zip; if info.json is absent, copyTo
        // throws and the caller's catch reports failure.
        context.contentResolver.openInputStream(uri)!!.use { ZipUtil.unpack(it, importFolder) }
        val sourceInfo = File(importFolder, "info.json")
        val targetInfo = File(newFolder, "info.json")
        sourceInfo.copyTo(targetInfo)
        importFolder.deleteRecursively()
    }

    private fun createInfoV1(
        newFolder: File,
        fileName: String,
        size: Int,
        oldInfo: V1RecordInfoModel
    ) {
        // The parsed V1 info is changed in place with the imported name and byte count before it
        // is serialised.
        oldInfo.fileName = fileName
        oldInfo.size = size

        val targetInfo = File(newFolder, "info.json")
        targetInfo.writeText(oldInfo.toJson())
    }
}
