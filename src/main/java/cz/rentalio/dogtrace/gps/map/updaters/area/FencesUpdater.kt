/*
 * Shows the geofence selected in Settings as a dark-outlined, lightly filled polygon on the
 * geofence layer. reload removes the polygon it drew before, then draws the current selection, if
 * there is one, and keeps its reference for the next call.
 */
package cz.rentalio.dogtrace.gps.map.updaters.area

import android.graphics.Color

import cz.rentalio.dogtrace.gps.location.utils.LocationUtils
import cz.rentalio.dogtrace.gps.mainui.utils.Utils
import cz.rentalio.dogtrace.gps.map.MapController
import cz.rentalio.dogtrace.gps.map.updaters.MapUpdater
import cz.rentalio.dogtrace.gps.settings.Settings

import org.oscim.layers.vector.geometries.PolygonDrawable
import org.oscim.layers.vector.geometries.Style

class FencesUpdater(private val mapController: MapController) : MapUpdater {

    private var geofenceArea: PolygonDrawable? = null

    fun reload() {
        geofenceArea?.let {
            mapController.layers?.geofenceLayer?.remove(it)
            mapController.layers?.geofenceLayer?.update()
        }
        // With no selection, the old polygon is removed and nothing replaces it.
        Settings.get().geofences.selected?.let {
            val style = Style.builder()
            style.strokeWidth(Utils.UI.dpOM(8f))
            style.fillAlpha(1f)
            style.strokeColor(Color.parseColor("#aa222222"))
            style.fillColor(Color.parseColor("#11000000"))

            // Any exception from converting the coordinates or building the polygon is printed and
            // swallowed, so no fence is shown.
            try {
                geofenceArea = PolygonDrawable(LocationUtils.toGeoPointsArray(it.latLngs), style.build())
                        .also { pd -> mapController.layers?.geofenceLayer?.add(pd) }
                mapController.layers?.geofenceLayer?.update()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
