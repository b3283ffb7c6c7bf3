/*
 * Appends timestamped debug lines for one recording to a per-id text file in a shared folder, runs
 * wrapped actions while recording any exception they throw, and can post a crash notification.
 * Every instance shares the companion's logFolder, and the file path is fixed when an instance is
 * built, so logFolder needs assigning before construction. Lines are written only when enabled,
 * which is read from the debug settings at construction.
 */
package cz.rentalio.dogtrace.gps.recording.debug

import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import com.google.firebase.crashlytics.FirebaseCrashlytics
import cz.rentalio.dogtrace.gps.R
import cz.rentalio.dogtrace.gps.settings.Settings
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.text.DateFormat
import java.util.Date
import java.util.Random

class RecorderLogInstance(val id: String, val enabled: Boolean = Settings.get().debug.isLogRecord) {

    companion object {
        var logFolder: File? = null
        val log: String get() = logFolder?.readText().toString()

        /**
         * Overwrites the file on each call, so only the latest reason is kept. Runtime-shutdown
         * thread errors are ignored, and write failures only print a stack trace.
         */
        fun lastReasonToEndRecord(string: String) {
            try {
                if (!string.contains("Thread starting during runtime shutdown")) {
                    val file = File(logFolder, "lastReasonToEndRecord.txt")
                    file.writeText(string)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun writeToFile(text: String) {
        try {
            // Opens the file in append mode and closes it after each line, so every call reopens
            // the file.
            val logWriter = BufferedWriter(FileWriter(logFile!!, true))
            logWriter.use {
                it.append(text)
                it.newLine()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    private var logFile: File? = prepareLogFile()

    private fun prepareLogFile(): File {
        val file = File(logFolder, "recordlog_${id}.txt")

        try {
            logFolder?.mkdirs()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return file
    }

    fun showPush(context: Context, error: String) {
        if (error.contains("Thread starting during runtime shutdown")) {
            return
        }

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notificationBuilder = NotificationCompat.Builder(context)

        notificationBuilder.setContentTitle("Pád při nahrávání")
            .setContentText(error)
            .setChannelId("dogtrace_recording")
            .setSmallIcon(R.drawable.ic_error_gray)
            .setAutoCancel(true)

        // random id so that separate errors do not replace each other
        notificationManager.notify(Random().nextInt(1000) + 101, notificationBuilder.build())
    }

    fun log(title: String) {
        if (enabled) {
            writeToFile("${DateFormat.getDateTimeInstance().format(Date())}: $title")
        }
    }

    /**
     * When enabled, an exception from the block is swallowed: the title is logged with the
     * exception, Crashlytics records it, and the caller continues. When disabled, exceptions
     * propagate. The title alone is written only after the block completes.
     */
    fun log(title: String, block: () -> Unit) {
        if (enabled) {
            try {
                block()
                log(title)
            } catch (e: Exception) {
                lastReasonToEndRecord("Recording error ($e)")
                log("$title -> exception $e")
                FirebaseCrashlytics.getInstance().recordException(e)
                e.printStackTrace()
            }
        } else {
            block()
        }
    }

}
