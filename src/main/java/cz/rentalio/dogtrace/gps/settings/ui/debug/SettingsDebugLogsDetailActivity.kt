/*
 * Shows the full text of one log file, received as a serializable File extra under the key "file"
 * from the list screen's long tap.
 */
package cz.rentalio.dogtrace.gps.settings.ui.debug

import android.os.Bundle
import android.widget.TextView
import cz.rentalio.dogtrace.gps.R
import cz.rentalio.dogtrace.gps.settings.ui.base.SettingsBaseActivity
import java.io.File

class SettingsDebugLogsDetailActivity : SettingsBaseActivity() {

    override fun getLayout(): Int {
        return R.layout.activity_settings_debug_recordlog_detail
    }

    override fun getSettingsTitleResource(): Int {
        return R.string.settings_debug_title
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val txtView = findViewById<TextView>(R.id.text)
        val file = intent.getSerializableExtra("file") as File
        // The whole file is read into the TextView at once, each time the activity is created.
        txtView.text = file.readText()
    }
}
