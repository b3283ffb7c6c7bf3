/*
 * Runs the waypoints bottom sheet, which lists the waypoints stored in Settings, shows an
 * empty-state message when there are none, and lets the user close the sheet or start adding a
 * waypoint on the map. While the sheet is shown, it saves the map configuration, shows all
 * waypoints and listens for settings saves. onHide restores the map and stops listening, so onShow
 * and onHide come in pairs.
 */
package cz.rentalio.dogtrace.gps.mainui

import android.view.View
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cz.telvotor.uiutils.runDelayed
import cz.telvotor.uiutils.update
import cz.rentalio.dogtrace.gps.R
import cz.rentalio.dogtrace.gps.map.MapController
import cz.rentalio.dogtrace.gps.map.MapFragment
import cz.rentalio.dogtrace.gps.map.waypoints.ui.adapters.WaypointsAdapter
import cz.rentalio.dogtrace.gps.mainui.utils.MapOverlay
import cz.rentalio.dogtrace.gps.settings.Settings
import cz.rentalio.dogtrace.gps.settings.model.WaypointSettings

class WaypointsSheet(manager: BottomSheetManager) : BottomSheetManager.BottomSheet(manager, R.layout.sheet_waypoints, "waypoints"), Settings.SettingsSaveListener {

    private lateinit var waypointsAdapter: WaypointsAdapter

    /**
     * The adapter gets this list in onCreate. onCreate and onSaved refresh it through update
     * before the adapter is told to redraw.
     */
    private var waypoints = arrayListOf<WaypointSettings>()

    override fun onCreate(layoutView: View) {
        val recyclerView = layoutView.findViewById<RecyclerView>(R.id.recycler_view)
        val mNoDataErrorTextView = layoutView.findViewById<TextView>(R.id.no_tracks_error)

        waypoints.update(Settings.get().waypoints)
        // The adapter calls this back. It checks the empty state again from Settings and, after a
        // short delay, reports the sheet's current height to the manager, or 0 when there is no
        // actual sheet.
        waypointsAdapter = WaypointsAdapter(context, waypoints) {
            mNoDataErrorTextView.isVisible = Settings.get().waypoints.isEmpty()

            // notify the manager about the sheet height once the list has been laid out again
            runDelayed(10) {
                manager.onStateChanged?.invoke(true, (manager.getActualSheet()?.height ?: 0f).toInt())
            }
        }
        mNoDataErrorTextView.isVisible = Settings.get().waypoints.isEmpty()

        val layoutManager = LinearLayoutManager(this.context)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = waypointsAdapter

        layoutView.findViewById<View>(R.id.close).setOnClickListener {
            manager.hide()
        }

        layoutView.findViewById<View>(R.id.add_button).setOnClickListener {
            // This assumes the sheet's context is a MainActivity, and the cast throws otherwise.
            // The select overlay opens only when the content is a MapFragment with that overlay
            // and no other overlay is visible. Once a waypoint is added, the adapter reloads.
            var activity = context as MainActivity
            (activity.content as? MapFragment)?.let { holder ->
                holder.mapController?.waypointSelectOverlay?.let { waypointSelectOverlay ->
                    if (!MapOverlay.isOverlayVisible(holder.overlays)) {
                        waypointSelectOverlay.setOnWaypointAddedListener(Runnable {
                            waypointsAdapter.reloadWaypoints()
                        })
                        waypointSelectOverlay.show()
                    }
                }
            }
        }
    }

    override fun onShow() {
        // The configuration is saved before showAllWaypoints changes the view, so onHide can
        // restore it.
        MapController.instance?.saveMapConfiguration()
        MapController.instance?.showAllWaypoints()
        // The sheet refreshes at once, since it did not hear saves made while it was hidden.
        onSaved()
        Settings.addSaveListener(this)
    }

    override fun onHide() {
        MapController.instance?.revertMapConfiguration()
        Settings.removeSaveListener(this)
    }

    override fun onSaved() {
        // onCreate must have run first, because layoutView and the lateinit adapter are used here.
        layoutView.findViewById<TextView>(R.id.no_tracks_error).isVisible = Settings.get().waypoints.isEmpty()
        waypoints.update(Settings.get().waypoints)
        waypointsAdapter.notifyDataSetChanged()
    }
}
