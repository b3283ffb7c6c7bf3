/*
 * Writes timestamped debug lines to a text file and can post error notifications. Each instance
 * picks its own file in the shared static folder when it is created. It also reads the settings'
 * isLogRecord flag once, in the constructor, to decide whether logging is on. The static log
 * property reads back all the files in that folder.
 */
package cz.rentalio.dogtrace.gps.settings.debug

import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import cz.rentalio.dogtrace.gps.R
import cz.rentalio.dogtrace.gps.settings.Settings
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.text.DateFormat
import java.util.Date
import java.util.Random

class RecorderLogging {

	companion object {
		var logFolder: File? = null

		/**
		 * Joins the files in name order. The names embed the creation time in milliseconds, so
		 * this order is normally chronological.
		 */
		val log: String
			get() = logFolder?.listFiles()?.filter { it.isFile }?.sortedBy { it.name }
				?.joinToString("") { it.readText() }.toString()
	}

	/**
	 * The path is fixed during construction, so logFolder must already be set before any instance
	 * is created.
	 */
	private var logFile: File? = prepareLogFile()
	var enabled: Boolean = false

	init {
		val data = Settings.get()
		enabled = data.debug.isLogRecord
	}

	private fun writeToFile(text: String) {
		try {
			val buf = BufferedWriter(FileWriter(logFile!!, true))
			buf.use {
				it.append(text)
				it.newLine()
			}
		} catch (e1: IOException) {
			e1.printStackTrace()
		}
	}

	private fun prepareLogFile(): File {
		val logFile = File(logFolder, "recordlog_${System.currentTimeMillis()}.txt")
		try {
			logFolder?.mkdirs()
		} catch (e: IOException) {
			e.printStackTrace()
		}
		return logFile
	}

	fun showPush(context: Context, error: String) {
		val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
		val builder = NotificationCompat.Builder(context)
		builder.setContentTitle(error)
			.setContentText("Pád při nahrávání")
			.setChannelId("dogtrace_recording")
			.setSmallIcon(R.drawable.ic_error_gray)
			.setAutoCancel(true)
		// The notification id falls between 101 and 1100, so most new error notifications do not
		// replace an earlier one.
		notificationManager.notify(100 + Random().nextInt(1000) + 1, builder.build())
	}

	fun log(title: String) {
		if (enabled) {
			writeToFile("${DateFormat.getDateTimeInstance().format(Date())}: $title")
		}
	}

	/**
	 * When logging is enabled, an exception from block is logged and then swallowed. When it is
	 * disabled, the exception reaches the caller.
	 */
	fun log(title: String, block: () -> Unit) {
		if (enabled) {
			try {
				block()
				log(title)
			} catch (e: Exception) {
				log("$title -> exception $e")
				e.printStackTrace()
			}
		} else {
			block()
		}
	}
}
