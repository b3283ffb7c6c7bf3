/*
 * Small helpers that resolve files inside a directory and hand them, or streams on them, to
 * callbacks, plus JSON saving, prefix listing and size summing. Writers go through
 * prepareOutputStream and prepareFile, so each write first makes sure the directory exists.
 */
package cz.rentalio.dogtrace.gps.recording.io

import com.google.gson.Gson
import cz.rentalio.dogtrace.gps.recording.models.RecordFile
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

object IOUtils {

    fun prepareFile(name: String, dir: File, onPrepared: (File) -> Unit) {
        // Creates only the last directory level, so a missing parent leaves it absent, and the
        // result is ignored.
        dir.mkdir()
        onPrepared(File(dir, name))
    }

    fun getFolderSizeInSaved(file: String, dir: File, onDone: (Long) -> Unit) {
        var size: Long = 0
        // Sums direct children only, not nested folders, and a missing folder yields 0.
        File(dir, file).listFiles()?.forEach { file ->
            size += file.length()
        }
        onDone(size)
    }

    fun prepareInputStream(name: String, dir: File, onPrepared: (FileInputStream) -> Unit) {
        prepareFile(name, dir) { file ->
            onPrepared(FileInputStream(file))
        }
    }

    fun getAllFiles(dir: File, startWith: String): List<File> {
        val all = ArrayList<File>()
        dir.listFiles()?.forEach {
            if (it.name.startsWith(startWith)) {
                all += it
            }
        }
        // Uses plain string order, so rec10 sorts before rec2.
        return all.sortedWith { o1: File, o2: File ->
            o1.name.compareTo(o2.name)
        }
    }

    fun saveAsJson(data: RecordFile, dir: File) {
        val json = Gson().toJson(data)
        writeString(data.name, json, dir)
    }

    fun prepareOutputStream(name: String, dir: File, onPrepared: (FileOutputStream) -> Unit) {
        prepareFile(name, dir) { file ->
            onPrepared(FileOutputStream(file))
        }
    }

    fun writeString(name: String, data: String, dir: File) {
        // FileOutputStream without append truncates, so an existing file is replaced.
        prepareOutputStream(name, dir) { stream ->
            stream.use { it.write(data.toByteArray()) }
        }
    }


    private fun readString(name: String, dir: File): String {
        var data = ""
        prepareInputStream(name, dir) { stream ->
            data = stream.readBytes().toString(Charsets.UTF_8)
            stream.close()
        }
        return data
    }

}
