/*
 * Builds a debug settings screen that ties each switch in the layout to a flag in the debug
 * section of the settings. Toggling a switch writes the new value straight into that section.
 * Changes are written to storage only in onPause. Three extra buttons open the system app details
 * screen, delete all offline maps, and show the current settings as pretty-printed JSON.
 */
package cz.rentalio.dogtrace.gps.settings.ui.debug

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.google.gson.GsonBuilder
import cz.rentalio.dogtrace.gps.R
import cz.rentalio.dogtrace.gps.map.offlinemaps.OfflineMapsManager
import cz.rentalio.dogtrace.gps.settings.debug.LogDialog
import cz.rentalio.dogtrace.gps.settings.ui.base.SettingsBaseActivity
import cz.rentalio.dogtrace.gps.settings.views.SettingsCompoundButton

class SettingsDebugActivity : SettingsBaseActivity() {

    override fun getLayout(): Int {
        return R.layout.activity_settings_debug
    }

    override fun getSettingsTitleResource(): Int {
        return R.string.settings_debug_title
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val data = settings()
        val debug = data.debug

        pairSwitch(R.id.dbg_markersBackground, debug.isMarkersBackground, {
            debug.isMarkersBackground = it
        })
        pairSwitch(R.id.dbg_dataParserLongitudeOffset, debug.isSimulateMoving, {
            debug.isSimulateMoving = it
        })
        // Turning logging on opens LogActivity if isPipLog is already set, and shows a LogDialog
        // otherwise. Turning it off only clears the flag.
        pairSwitch(R.id.dbg_log, debug.isLog, {
            debug.isLog = it
            if (it && debug.isPipLog) startActivity(Intent(this, LogActivity::class.java))
            else if (it) LogDialog(this).show()
        })
        pairSwitch(R.id.dbg_logExtended, debug.isLogExtended, {
            debug.isLogExtended = it
        })
        pairSwitch(R.id.dbg_logRecord, debug.isLogRecord, {
            debug.isLogRecord = it
        })
        pairSwitch(R.id.dbg_isCollarDeviceIdName, debug.isCollarDeviceIdName, {
            debug.isCollarDeviceIdName = it
        })
        pairSwitch(R.id.dbg_isRandomCollarLocationInvalid, debug.isRandomCollarLocationInvalid, {
            debug.isRandomCollarLocationInvalid = it
        })
        pairSwitch(R.id.dbg_isRandomCollarState, debug.isRandomCollarState, {
            debug.isRandomCollarState = it
        })
        pairSwitch(R.id.dbg_isRandomCollarBarking, debug.isRandomCollarBarking, {
            debug.isRandomCollarBarking = it
        })
        pairSwitch(R.id.dbg_isFakeLocation, debug.isFakeLocation, {
            debug.isFakeLocation = it
        })
        // Works together with the log switch, so LogActivity opens only once both isPipLog and
        // isLog are true, whichever of the two is switched on second.
        pairSwitch(R.id.dbg_isPipLog, debug.isPipLog, {
            debug.isPipLog = it
            if (it && debug.isLog) startActivity(Intent(this, LogActivity::class.java))
        })
        // Opens the system app details screen, where app data can be cleared
        findViewById<View>(R.id.reset).setOnClickListener {
            val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
            intent.data = Uri.parse("package:$packageName")
            startActivity(intent)
        }
        findViewById<View>(R.id.deletemaps).setOnClickListener { OfflineMapsManager.deleteAll(this) }
        findViewById<View>(R.id.settings).setOnClickListener {
            // Converts the whole object returned by Settings.get() with Gson and hands the text to
            // SettingsDebugTextActivity for display.
            val json = GsonBuilder().setPrettyPrinting().create().toJson(cz.rentalio.dogtrace.gps.settings.Settings.get())
            SettingsDebugTextActivity.show(this, json)
        }
    }

    /**
     * Sets the initial value before attaching the listener, so any callback raised by setValue
     * cannot reach onChange or trigger the activity launches above.
     */
    private fun pairSwitch(id: Int, initValue: Boolean, onChange: (Boolean) -> Unit) {
        val button = findViewById<SettingsCompoundButton>(id)
        button.setValue(initValue)
        button.setCheckedListener { _, isChecked -> onChange.invoke(isChecked) }
    }

    /**
     * Saves on every pause, including when this screen starts LogActivity or the system settings
     * screen.
     */
    override fun onPause() {
        super.onPause()
        cz.rentalio.dogtrace.gps.settings.Settings.save(this)
    }

}
