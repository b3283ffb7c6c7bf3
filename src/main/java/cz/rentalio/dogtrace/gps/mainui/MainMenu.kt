/*
 * Builds a new popup anchored to the given view on each call to show: four entries open other
 * screens and three set the hunting mode in Settings. The settings screen is started without a
 * request code, while the recorded tracks, geofences and waypoints screens are started for a
 * result so that MainActivity can react when they close.
 */
package cz.rentalio.dogtrace.gps.mainui

import android.content.Intent
import android.view.View
import cz.rentalio.dogtrace.gps.Constants.RequestCodes
import cz.rentalio.dogtrace.gps.R
import cz.rentalio.dogtrace.gps.alerts.geofence.ui.GeofencesActivity
import cz.rentalio.dogtrace.gps.mainui.utils.PopupMenuBuilder
import cz.rentalio.dogtrace.gps.map.waypoints.ui.WaypointsActivity
import cz.rentalio.dogtrace.gps.recording.ui.RecordedTracksActivity
import cz.rentalio.dogtrace.gps.settings.Settings
import cz.rentalio.dogtrace.gps.settings.model.enums.Hunting
import cz.rentalio.dogtrace.gps.settings.ui.SettingsMainActivity

/**
 * The bottom menu's "menu" button: the screens reached from here, and the hunting mode. The lists
 * answer MainActivity.onActivityResult.
 */
class MainMenu(private val activity: MainActivity) {

    fun show(anchor: View) {
        // A new builder on every call, so the check mark shows the hunting mode as it was when the
        // menu opened.
        val builder = PopupMenuBuilder(activity, anchor)
            .addItem(activity.getString(R.string.settings_main_title)) {
                // Without a request code, closing the settings screen sends nothing to
                // MainActivity.onActivityResult.
                activity.startActivity(Intent(activity, SettingsMainActivity::class.java))
            }
            .addItem(activity.getString(R.string.recorder_list_title)) {
                // On return, MAP_FULL_RESET makes the map frame the collars again and updates the
                // bottom menu, whatever the result code.
                activity.startActivityForResult(Intent(activity, RecordedTracksActivity::class.java), RequestCodes.MAP_FULL_RESET)
            }
            .addItem(activity.getString(R.string.mainmenu_geofences)) {
                activity.startActivityForResult(Intent(activity, GeofencesActivity::class.java), RequestCodes.GEOFENCES_LIST)
            }
            .addItem(activity.getString(R.string.mainui_menu_waypoints)) {
                activity.startActivityForResult(Intent(activity, WaypointsActivity::class.java), RequestCodes.WAYPOINT_LIST)
            }
        // The current hunting mode is marked.
        listOf(
            Hunting.BOAR_HUNTING to R.string.mainui_hunting_boar,
            Hunting.BIRD_HUNTING to R.string.mainui_hunting_bird,
            Hunting.DISABLED to R.string.mainui_hunting_disabled
        ).forEach { (hunting, title) ->
            val mark = if (Settings.get().hunting == hunting) " \u2713" else ""
            // Picking the mode that is already set still calls setHunting.
            builder.addItem(activity.getString(title) + mark) { Settings.get().setHunting(activity, hunting) }
        }
        builder.build().show()
    }
}
