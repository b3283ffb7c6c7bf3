/*
 * Rebuilds the waypoint markers on the map from the waypoints stored in settings. Each enabled
 * waypoint gets a MarkerItem whose uid is "app_waypoint:" followed by its id. Any existing item
 * with that id is removed first, so repeated reloads replace markers instead of stacking them. The
 * ClickListener reacts to taps on these markers by opening the waypoints bottom sheet.
 */
package cz.rentalio.dogtrace.gps.map.updaters.markers

import android.content.Context

import cz.rentalio.dogtrace.gps.location.utils.LocationUtils
import cz.rentalio.dogtrace.gps.mainui.MainActivity
import cz.rentalio.dogtrace.gps.mainui.utils.ImageManager
import cz.rentalio.dogtrace.gps.map.MapController
import cz.rentalio.dogtrace.gps.map.updaters.MapUpdater
import cz.rentalio.dogtrace.gps.settings.Settings

import org.oscim.android.canvas.AndroidBitmap
import org.oscim.layers.marker.ItemizedLayer
import org.oscim.layers.marker.MarkerInterface
import org.oscim.layers.marker.MarkerItem
import org.oscim.layers.marker.MarkerSymbol

class WaypointsUpdater(private val mapController: MapController) : MapUpdater {

    private val waypointImageManager = ImageManager(mapController.context)

    /**
     * When forceReload is true the layer is emptied first, which also drops markers of waypoints
     * that are no longer enabled.
     */
    fun reload(forceReload: Boolean) {

        waypointImageManager.reload()

        // Splits each uid on ":" and matches the part after the first colon, so "app_waypoint:42"
        // matches id "42". Only the first match is removed, and the method returns at once because
        // removal shifts the indexes.
        fun removeWaypointItem(id: String): Boolean {
            mapController.layers?.waypointsLayer?.let {
                for ((i, mi) in it.itemList.withIndex()) {
                    val uid = (mi as MarkerItem).uid as String
                    val os = uid.split(":")
                    if (os[1] == id) {
                        mapController.layers?.waypointsLayer?.removeItem(i)
                        return true
                    }
                }
            }

            return false
        }

        if (forceReload) {
            mapController.layers?.waypointsLayer?.removeAllItems()
        }

        Settings.get().waypoints.filter { it.isEnabled }
            .forEach { wp ->
                removeWaypointItem(wp.id)

                val item =
                    MarkerItem("app_waypoint:${wp.id}", "app_waypoint", "", LocationUtils.toGeoPoint(wp.latLng))

                // Anchor 0.5, 1 puts the bottom centre of the bitmap on the waypoint. The image
                // depends on whether collar marker info is visible, so changing that needs another
                // reload.
                item.marker = MarkerSymbol(
                    AndroidBitmap(
                        waypointImageManager.generateWaypoint(
                            wp,
                            mapController.collarUpdater.isMarkerInfoVisible
                        )
                    ), 0.5f, 1f
                )
                mapController.layers?.waypointsLayer?.addItem(item)
            }
    }

    class ClickListener(
        private val context: Context,
        private val mapController: MapController
    ) :
        ItemizedLayer.OnItemGestureListener<MarkerInterface> {
        override fun onItemSingleTapUp(index: Int, item: MarkerInterface): Boolean {


            // Switches the map to FREE mode before the sheet opens.
            mapController.followLocation = MapController.LocationFollowMode.FREE

            (mapController.mapFragment.activity as? MainActivity)?.let {
                // Outside a MainActivity nothing is shown, yet the tap is still consumed.
                it.bottomSheet?.show("waypoints")
            }

            return true
        }

        override fun onItemLongPress(index: Int, item: MarkerInterface) = false
    }

}
