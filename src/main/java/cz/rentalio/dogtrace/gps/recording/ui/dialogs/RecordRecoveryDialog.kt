/*
 * Shows the start, end and duration of a recovered recording, plus the last saved reason the
 * recording ended, then lets the user cancel, save or delete it. Each button ends in the private
 * dismiss(Mode), which reads the log checkbox and name field and passes them to the callback
 * before closing. Delete first asks for confirmation in a nested AlertDialog. The views are bound
 * in onCreate, so dismiss(Mode) needs onCreate to have run.
 */
package cz.rentalio.dogtrace.gps.recording.ui.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.View
import android.view.Window
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import cz.rentalio.dogtrace.gps.R
import cz.rentalio.dogtrace.gps.recording.debug.RecorderLogInstance
import cz.rentalio.dogtrace.gps.recording.models.info.InfoFile
import cz.rentalio.dogtrace.gps.recording.recorder.Recorder

import androidx.appcompat.app.AlertDialog

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class RecordRecoveryDialog(
        context: Context,
        val info: InfoFile,
        val callback: (Mode, sendLogs: Boolean, name: String) -> Unit
) : Dialog(ContextThemeWrapper(context, R.style.AppTheme)) {

    private lateinit var sendLogs: CheckBox
    private lateinit var name: EditText

    /**
     * Serves as both the field hint and the name returned when the field is left empty. onCreate
     * replaces it with a formatted name.
     */
    private var defaultName = "Unknown"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_record_recovery)
        setCancelable(false)

        sendLogs = findViewById(R.id.send_logs)
        name = findViewById(R.id.name_edit)

        findViewById<TextView>(R.id.start_text)
                .text = formatDateTimeShort(info.startAt)
        findViewById<TextView>(R.id.end_text)
                .text = formatDateTimeShort(info.endAt)

        // The division turns milliseconds into seconds for formatDuration, e.g. 5,430,000 becomes
        // 5430, which shows as "1 h 30 min".
        findViewById<TextView>(R.id.duration_text).text =
                formatDuration(info.duration / 1000)

        // Any read failure, such as a missing file, shows "Unknown" instead.
        findViewById<TextView>(R.id.destroy_reason).text = try {
            File(RecorderLogInstance.logFolder, "lastReasonToEndRecord.txt").readText()
        } catch (e: Exception) {
            "Unknown"
        }

        defaultName = String.format(
                context.getString(R.string.recorder_record), Recorder.formatDate(Date(info.endAt)))

        name.hint = defaultName

        findViewById<TextView>(R.id.cancel_button)
                .setOnClickListener { dismiss(Mode.CANCEL) }
        findViewById<TextView>(R.id.save_button)
                .setOnClickListener { dismiss(Mode.SAVE) }

        findViewById<TextView>(R.id.delete_button)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        val builder = AlertDialog.Builder(context)
                        builder.setTitle(R.string.recorder_dialog_deleteconfirm_title)
                        builder.setPositiveButton(R.string.recorder_dialog_deleteconfirm_delete) { dialog, which ->
                            dismiss(Mode.DELETE)
                        }
                        builder.setNegativeButton(R.string.recorder_dialog_deleteconfirm_cancel, null)
                        builder.show()
                    }
                })
    }

    private fun dismiss(mode: Mode) {
        val sendLogsSelected = sendLogs.isChecked
        // Only truly empty text falls back to defaultName. Whitespace-only input is returned as
        // typed.
        val nameString = if (name.text.isEmpty()) defaultName else name.text.toString()
        callback(mode, sendLogsSelected, nameString)
        // The callback runs before the window closes.
        super.dismiss()
    }

    private fun formatDateTimeShort(time: Long): String {
        // SimpleDateFormat.format accepts the Long as epoch milliseconds.
        return SimpleDateFormat("d. MMMM HH:mm", Locale.getDefault()).format(time)
    }

    /**
     * Leftover seconds are dropped, e.g. 3725 gives "1 h 02 min".
     */
    private fun formatDuration(duration: Long): String {
        return String.format(
                Locale.getDefault(),
                "%d h %02d min",
                duration / 3600,
                ((duration) % 3600) / 60
        )
    }

    enum class Mode {
        CANCEL, DELETE, SAVE
    }
}
