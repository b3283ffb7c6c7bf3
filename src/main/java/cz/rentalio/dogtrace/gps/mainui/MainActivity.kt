package cz.rentalio.dogtrace.gps.mainui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowInsets
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import cz.telvotor.uiutils.color
import cz.telvotor.uiutils.image.setTintColor
import cz.rentalio.dogtrace.gps.Constants.RequestCodes
import cz.rentalio.dogtrace.gps.R
import cz.rentalio.dogtrace.gps.alerts.AlertManager
import cz.rentalio.dogtrace.gps.mainui.utils.MapOverlay
import cz.rentalio.dogtrace.gps.mainui.utils.Utils
import cz.rentalio.dogtrace.gps.map.MapFragment
import cz.rentalio.dogtrace.gps.recording.recorder.Recorder
import cz.rentalio.dogtrace.gps.recording.ui.dialogs.RenameDialog
import cz.rentalio.dogtrace.gps.setTransparentStatusBar
import java.util.Date

/**
 * The main screen: the map or the compass in the content frame, the bottom sheets (device list,
 * D-Control, waypoints) above the bottom menu, and the in-app alerts.
 */
class MainActivity : AppCompatActivity() {

    val content: Fragment?
        get() = supportFragmentManager.findFragmentById(R.id.content_frame)

    lateinit var bottomSheet: BottomSheetManager
    lateinit var bottomMenu: BottomMenuUpdater

    /**
     * The last system window insets; the map sizes its status bar gradient by them.
     */
    var insets: WindowInsets? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setTransparentStatusBar()

        // The content is laid out behind the system bars, so the bottom menu keeps clear of the
        // navigation bar.
        val bottomBar = findViewById<View>(R.id.bottom_bar)
        findViewById<View>(R.id.main_root).setOnApplyWindowInsetsListener { _, windowInsets ->
            insets = windowInsets
            bottomBar.setPadding(0, 0, 0, windowInsets.systemWindowInsetBottom)
            (content as? MapFragment)?.onInsetsUpdated()
            windowInsets
        }

        bottomSheet = BottomSheetManager(findViewById(R.id.bottom_sheet), this) { _, height ->
            (content as? MapFragment)?.updateBottomSheetHeight(height)
        }
        bottomMenu = BottomMenuUpdater(this)
        bottomMenu.setViews(
            findViewById(R.id.menu_button),
            findViewById(R.id.dcontrol_button),
            findViewById(R.id.compass_button),
            findViewById(R.id.device_list_button)
        )

        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
                if (f is MapFragment) f.recordingButton.setOnClickListener { onRecordingClicked(f) }
            }

            // Navigation commits later than the menu's own update, so the menu is updated again
            // once the new screen is up.
            override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
                bottomMenu.update()
                if (f is MapFragment) updateRecordingButton(f)
            }
        }, false)

        if (savedInstanceState == null) navigate(MapFragment::class.java, null, false)
        if (savedInstanceState == null) stopRecordingIfAsked(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        stopRecordingIfAsked(intent)
        mapFragment()?.let { updateRecordingButton(it) }
    }

    /**
     * The recording notification's stop button: the recording is saved under its default name.
     */
    private fun stopRecordingIfAsked(intent: Intent?) {
        if (intent?.action == Recorder.ACTION_STOP_RECORDING) Recorder.instance(this).stopAndSave(null, null)
    }

    /**
     * Shows a new instance of the fragment. Added to the back stack, it goes over the hidden content,
     * whose views stay for the way back (the map's views are bound once); otherwise it replaces it.
     */
    fun navigate(fragment: Class<out Fragment>, args: Bundle?, addToBackStack: Boolean) {
        val next = fragment.newInstance().apply { arguments = args }
        val shown = content
        val transaction = supportFragmentManager.beginTransaction()
        if (addToBackStack && shown != null) transaction.hide(shown).add(R.id.content_frame, next)
        else transaction.replace(R.id.content_frame, next)
        if (addToBackStack) transaction.addToBackStack(fragment.name)
        transaction.commit()
    }

    override fun onResume() {
        super.onResume()
        AlertManager.registerReceiver()
        Utils.Activity.ScreenTimeout.apply(this)
        bottomMenu.update()
    }

    override fun onPause() {
        super.onPause()
        AlertManager.unregisterReceiver()
    }

    /**
     * An open sheet is closed first.
     */
    override fun onBackPressed() {
        if (bottomSheet.isShown()) bottomSheet.hide { bottomMenu.update() }
        else super.onBackPressed()
        bottomMenu.update()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // "Add" in the waypoint and geofence lists returns RESULT_OK: the map opens the matching overlay.
            RequestCodes.WAYPOINT_LIST -> if (resultCode == RESULT_OK) mapFragment()?.let {
                if (!MapOverlay.isOverlayVisible(it.overlays)) it.mapController.waypointSelectOverlay.show()
            }
            RequestCodes.GEOFENCES_LIST -> if (resultCode == RESULT_OK) mapFragment()?.let {
                if (!MapOverlay.isOverlayVisible(it.overlays)) it.mapController.geofenceOverlay.show()
            }
            // Back from the recorded tracks (a track may have started or stopped playing): the map
            // frames the collars again when it resumes.
            RequestCodes.MAP_FULL_RESET -> {
                mapFragment()?.let { it.mapController.repositionWhenResumed = true }
                bottomMenu.update()
            }
        }
    }

    /**
     * The map fragment, brought back first when the compass is shown.
     */
    private fun mapFragment(): MapFragment? {
        if (content !is MapFragment) supportFragmentManager.popBackStackImmediate()
        return content as? MapFragment
    }

    /**
     * Starts a recording, or asks for its name and stops and saves it.
     */
    private fun onRecordingClicked(map: MapFragment) {
        val recorder = Recorder.instance(this)
        if (!recorder.isRunning) {
            recorder.start()
            updateRecordingButton(map)
            return
        }
        val dialog = RenameDialog(this, String.format(getString(R.string.recorder_record), Recorder.formatDate(Date())))
        dialog.setOnDismissListener {
            // null when the dialog was cancelled: the recording goes on.
            dialog.text?.let { name ->
                recorder.stopAndSave(name, null)
                updateRecordingButton(map)
            }
        }
        dialog.show()
    }

    private fun updateRecordingButton(map: MapFragment) {
        val running = Recorder.instance(this).isRunning
        map.recordingButtonText.setText(if (running) R.string.recorder_recording else R.string.mainui_record)
        map.recordingButtonIcon.setTintColor(color(if (running) R.color.colorAccent else R.color.white2))
    }
}
