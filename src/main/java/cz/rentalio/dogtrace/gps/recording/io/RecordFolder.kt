/*
 * Names the app-private folders under filesDir used for recordings; file() returns one, creating
 * it and any missing parents first.
 */
package cz.rentalio.dogtrace.gps.recording.io

import android.content.Context

import java.io.File

enum class RecordFolder(val path: String) {
    SAVED_TRACKS("tracks"),
    RECORDING("recording"),
    LOG("recordlog"),
    TEMP_PLAYING("playing"),
    TEMP_IMPORT("temp_import"),
    TEMP_EXPORT("temp_export");

    fun file(context: Context): File {
        val dir = File(context.filesDir, path)
        dir.mkdirs()
        return dir
    }
}
