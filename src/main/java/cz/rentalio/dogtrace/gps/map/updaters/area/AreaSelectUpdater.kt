/*
 * Draws an AreaOverlayListener's coordinates onto the map's measuring layer, either as a measured
 * path or as a geofence being drawn. reloadAreaSelect redraws the committed path as a line and, in
 * AREA or GEOFENCE mode, adds a translucent filled polygon. reloadAreaSelectPreview draws a faint
 * segment from the last committed point to actualLatLng and updates the center tooltip. Each
 * method first removes the drawables it added on its previous call, which are kept in the fields,
 * then adds new ones, refreshes the layer and redraws the map.
 */
package cz.rentalio.dogtrace.gps.map.updaters.area

import android.graphics.Color
import android.view.View

import cz.telvotor.uiutils.color
import cz.rentalio.dogtrace.gps.R
import cz.rentalio.dogtrace.gps.location.utils.LocationUtils
import cz.rentalio.dogtrace.gps.mainui.utils.Utils
import cz.rentalio.dogtrace.gps.map.MapController
import cz.rentalio.dogtrace.gps.map.measure.AreaMode
import cz.rentalio.dogtrace.gps.map.measure.AreaOverlayListener
import cz.rentalio.dogtrace.gps.map.updaters.MapUpdater

import org.oscim.layers.vector.geometries.LineDrawable
import org.oscim.layers.vector.geometries.PolygonDrawable
import org.oscim.layers.vector.geometries.Style

class AreaSelectUpdater(private val mapController: MapController) : MapUpdater {

    private var measureLine: LineDrawable? = null
    private var measureArea: PolygonDrawable? = null
    private var measureLinePreview: LineDrawable? = null

    fun reloadAreaSelect(areaOverlayListener: AreaOverlayListener) {
        // Without a measuring layer, nothing is removed or redrawn.
        val ml = mapController.layers?.measuringLayer ?: return
        // Old drawables are removed before the size check, so with fewer than two coordinates the
        // line and polygon simply disappear.
        measureLine?.let { ml.remove(it) }
        measureArea?.let { ml.remove(it) }

        if (areaOverlayListener.coords.size >= 2) {
            val points = areaOverlayListener.coords
                    .map { it.toGeoPoint() }
            var style = Style.builder()
            style.strokeColor(mapController.context.color(R.color.colorAccent))

            // GEOFENCE mode uses a 4 dp stroke; the other modes use 2 dp.
            val strokeWidth = if (areaOverlayListener.mode == AreaMode.GEOFENCE) 4f else 2f
            style.strokeWidth(Utils.UI.dpOM(strokeWidth))

            LineDrawable(points, style.build()).let {
                ml.add(it)
                measureLine = it
            }

            if (areaOverlayListener.mode == AreaMode.AREA || areaOverlayListener.mode == AreaMode.GEOFENCE) {
                if (areaOverlayListener.coords.size < 2) return
                style = Style.builder()
                style.strokeWidth(0f)
                style.fillAlpha(1f)
                // The colors are ARGB strings with the same RGB part; the geofence fill has alpha
                // 0x11 and the area fill has alpha 0x44, so a geofence fill is fainter.
                style.fillColor(Color.parseColor(if (areaOverlayListener.mode == AreaMode.GEOFENCE) "#11bf0e0d" else "#44bf0e0d"))
                // A polygon needs at least three points; with exactly two, only the line is drawn.
                if (points.size > 2) {
                    PolygonDrawable(points, style.build()).let {
                        ml.add(it)
                        measureArea = it
                    }
                }
            }
        }
        ml.update()
        mapController.map.updateMap(false)
    }

    fun reloadAreaSelectPreview(areaOverlayListener: AreaOverlayListener) {
        // This returns before the old preview is removed, so a disabled listener leaves the last
        // preview segment on the map.
        if (!areaOverlayListener.isEnabled) return

        // In geofence mode the distance tooltip is hidden rather than updated.
        if (areaOverlayListener.mode != AreaMode.GEOFENCE) {
            mapController.mapFragment.centerTooltip.setText(areaOverlayListener.actualDistance)
        } else {
            mapController.mapFragment.centerTooltip.visibility = View.GONE
        }

        measureLinePreview?.let {
            mapController.layers?.measuringLayer?.remove(it)
        }

        if (areaOverlayListener.coords.size >= 1) {
            val style = Style.builder()
            style.strokeColor(Color.parseColor("#33bf0e0d"))
            val strokeWidth = if (areaOverlayListener.mode == AreaMode.GEOFENCE) 4f else 2f
            style.strokeWidth(Utils.UI.dpOM(strokeWidth))
            // The segment has two points: the last committed coordinate and actualLatLng; one
            // coordinate is enough to draw it.
            val points = arrayListOf(
                    areaOverlayListener.coords[areaOverlayListener.coords.size - 1].toLatLng(),
                    areaOverlayListener.actualLatLng.toLatLng()
            )
            LineDrawable(LocationUtils.toGeoPointsArray(points), style.build()).let {
                measureLinePreview = it
                mapController.layers?.measuringLayer?.add(it)
            }
        }
        mapController.layers?.measuringLayer?.update()
        mapController.map.updateMap(false)
    }
}
