/*
 * Lists each file in RecorderLogInstance.logFolder as a button, and a "Clear all" button empties
 * that folder. Tapping a file opens the system document picker, and the log's text is copied into
 * the document the user creates. A long tap opens SettingsDebugLogsDetailActivity for that file
 * instead. The chosen file waits in selectedFile while the picker is shown and is also kept in the
 * saved instance state. onActivityResult writes the file on an IO coroutine and then shows a toast
 * back on the UI thread.
 */
package cz.rentalio.dogtrace.gps.settings.ui.debug

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import cz.rentalio.dogtrace.gps.R
import cz.rentalio.dogtrace.gps.recording.debug.RecorderLogInstance
import cz.rentalio.dogtrace.gps.settings.ui.base.SettingsBaseActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.File

class SettingsDebugLogsActivity : SettingsBaseActivity() {

    // Log file chosen for export, written once the user picks a target document
    private var selectedFile: File? = null

    override fun getLayout(): Int {
        return R.layout.activity_settings_debug_recordlog
    }

    override fun getSettingsTitleResource(): Int {
        return R.string.settings_debug_title
    }

    /**
     * The path is saved so that a picker result arriving after the activity is recreated still
     * knows which log to write.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("selectedFile", selectedFile?.path)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On a first start the bundle is null, so selectedFile stays null until a file is tapped.
        selectedFile = savedInstanceState?.getString("selectedFile")?.let { File(it) }
        val list = findViewById<ViewGroup>(R.id.list)

        // This button is added before the file buttons, so it is always first in the list.
        Button(this).apply {
            this.text = "Clear all"
            setOnClickListener {
                // Deleting and then recreating the folder leaves it empty; finish() closes the
                // screen, whose file buttons would now point at deleted files.
                RecorderLogInstance.logFolder?.deleteRecursively()
                RecorderLogInstance.logFolder?.mkdirs()

                finish()
            }
            list.addView(this)
        }


        // If logFolder is null or listFiles returns null, no file buttons are added.
        RecorderLogInstance.logFolder?.listFiles()?.forEach { file ->
            Button(this).apply {
                this.text = file.name
                setOnClickListener {
                    open(file)
                }
                // A long tap shows the log instead of exporting it.
                setOnLongClickListener {
                    startActivity(Intent(context, SettingsDebugLogsDetailActivity::class.java).putExtra("file", file))
                    true
                }
                list.addView(this)
            }
        }

    }

    /**
     * Request code 8 matches the check in onActivityResult; EXTRA_TITLE offers the log's own name
     * as the new document's name.
     */
    fun open(file: File?) {
        selectedFile = file
        val intent = Intent(Intent.ACTION_CREATE_DOCUMENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TITLE, file?.name)
        startActivityForResult(intent, 8)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker delivers null data, so nothing is written.
        if (requestCode == 8 && data != null) {
            data.data?.let {
                Toast.makeText(this, "Ukládání…", Toast.LENGTH_SHORT).show()
                // The read and write run on the IO dispatcher, so the confirmation toast has to be
                // posted back through runOnUiThread.
                GlobalScope.launch(Dispatchers.IO) {
                    contentResolver.openOutputStream(it)!!.bufferedWriter().use { writer ->
                        writer.write(selectedFile?.readText()!!)
                    }
                    runOnUiThread {
                        Toast.makeText(this@SettingsDebugLogsActivity, "Uloženo", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }
}
