/*
 * Draws live collar tracks on a vector map layer as short line segments and can redraw the whole
 * stored history. addPoint filters a collar through the subclass's isPointValid and may archive
 * that device's current ActiveLine. It then appends the position, which rebuilds the segment's
 * LineDrawable. Archived drawables stay on the layer. reset clears the layer through resetLayer
 * and rebuilds it from allPaths, with styles rebuilt from the current settings.
 */
package cz.rentalio.dogtrace.gps.map.updaters.lines

import android.graphics.Color
import com.google.firebase.crashlytics.FirebaseCrashlytics
import cz.rentalio.dogtrace.gps.bluetooth.data.models.Collar
import cz.rentalio.dogtrace.gps.location.model.Coords
import cz.rentalio.dogtrace.gps.mainui.utils.Utils
import cz.rentalio.dogtrace.gps.map.MapController
import cz.rentalio.dogtrace.gps.map.updaters.MapUpdater
import cz.rentalio.dogtrace.gps.recording.player.TrackPlayer
import cz.rentalio.dogtrace.gps.settings.Settings
import kotlin.random.Random
import org.oscim.backend.canvas.Paint
import org.oscim.layers.vector.VectorLayer
import org.oscim.layers.vector.geometries.LineDrawable
import org.oscim.layers.vector.geometries.Style

abstract class AbstractPathUpdater(
    open val mapController: MapController,
    val layer: () -> VectorLayer?
) : MapUpdater {

    /**
     * Keyed by deviceId; each entry holds only the segment still being extended, not the whole
     * track.
     */
    protected val activeLines = hashMapOf<Int, ActiveLine>()
    /**
     * Style cache keyed by deviceId plus an optional "_barking" suffix; it is cleared on reset so
     * widths and colours follow changed settings.
     */
    private val styles = hashMapOf<String, Style>()
    /**
     * Snapshot of the rendering settings, compared in checkSettingsUpdate to detect changes.
     */
    private var settingsSignature: String = Settings.createSignatureForMapRenderingSettings()

    /**
     * Returns null when the point is rejected. A new segment starts in two cases. If the collar
     * moved more than 500 (distanceTo units) from the last point, the line is archived without its
     * last point so no line bridges the gap. If the barking state changed, it is archived keeping
     * the last point so the two styles join.
     */
    fun addPoint(device: Collar?): Unit? {
        val collar = if (isPointValid(device)) device else null
        return collar?.let {

            // create a new line
            if (activeLines[collar.deviceId]?.points?.lastOrNull()?.distanceTo(collar.latLng)
                    ?.let { it > 500 } == true
            ) {
                activeLines[collar.deviceId]?.archiveLine(device?.isBarking ?: false, false)

                // close the last line and start the new one
            } else if (activeLines[collar.deviceId]?.isBarking != device?.isBarking) {
                activeLines[collar.deviceId]?.archiveLine(device?.isBarking ?: false)
            }

            (activeLines.getOrPut(collar.deviceId) { ActiveLine(collar) }).add(
                Coords(collar.latLng)
            )
        }
    }

    /**
     * When the settings change, or building the signature throws, lines are archived keeping their
     * last points and history is redrawn only when enabled.
     */
    fun checkSettingsUpdate(enabled: Boolean) {
        try {
            if (settingsSignature != Settings.createSignatureForMapRenderingSettings()) {
                settingsSignature = Settings.createSignatureForMapRenderingSettings()
                reset(true, redraw = enabled)
            }
        } catch (e: Exception) {
            reset(true, redraw = enabled)
            FirebaseCrashlytics.getInstance().recordException(e)
            e.printStackTrace()
        }
    }

    fun destroy() {
        resetLayer()
        activeLines.clear()
        styles.clear()
    }

    fun reset(withLastPointConnection: Boolean = true, redraw: Boolean = true) {
        resetLayer()
        activeLines.values.forEach {
            it.archiveLine(withLastPointConnection)
        }
        // With withLastPointConnection false the active lines are dropped entirely, so the next
        // point creates a fresh entry.
        if (!withLastPointConnection) {
            activeLines.clear()
        }
        styles.clear()
        if (redraw) {
            drawAll()
        }
    }

    fun archiveAllActiveLines(withLastPointConnection: Boolean = true) {
        activeLines.values.forEach {
            it.archiveLine(it.isBarking, withLastPointConnection)
        }
    }

    /**
     * Only paths with at least two points can form a line; update is called after each added
     * drawable.
     */
    private fun drawAll() = layer()?.let {
        this.allPaths.forEach { (device, paths) ->
            paths.forEach { lineData ->
                if (lineData.points.size > 1) {

                    val data = lineData.points.map {
                        it.toGeoPoint()
                    }

                    it.add(LineDrawable(data, getStyle(device, lineData.isBarking)))
                    it.update()
                }
            }
        }
    }

    protected fun getStyle(device: Collar, barking: Boolean): Style {
        // Example: device 3 gives key "3_barking" when barking, otherwise "3".
        val key = device.deviceId.toString() + if (barking) "_barking" else ""

        return styles.getOrPut(key) {
            Style.builder().apply {
                cap(Paint.Cap.ROUND)
                generalization(0)

                strokeWidth(
                    when (device.deviceId) {
                        // hunter marker
                        -4 -> Settings.get().markers.hunterTracksSize.dpVtm

                        else -> when {
                            // Barking segments use the normal track width multiplied by
                            // tracksBarkRatio.
                            barking -> Settings.get().markers.tracksSize.dpVtm * Settings.get().markers.tracksBarkRatio
                            else -> Settings.get().markers.tracksSize.dpVtm
                        }
                    }
                )

                // While the track player service runs, device -4 takes the player's hunter colour,
                // falling back to black.
                strokeColor(if (TrackPlayer.isServiceRunning && device.deviceId == -4) {
                    TrackPlayer.info?.hunterSettings?.color ?: Color.BLACK
                } else {
                    device.color
                })
            }.build()
        }
    }

    private val Float.dpVtm: Float
        get() = Utils.UI.dpOM(this)

    /**
     * Gate for addPoint; a subclass may also archive lines here as a side effect.
     */
    abstract fun isPointValid(device: Collar?): Boolean

    /**
     * Complete stored history that drawAll redraws after a reset.
     */
    abstract val allPaths: HashMap<Collar, ArrayList<PathData>>

    abstract fun resetLayer()

    data class PathData(
        val points: List<Coords>,
        val isBarking: Boolean
    )

    /**
     * Segment currently being extended for one collar; its drawable is rebuilt on each added
     * point.
     */
    inner class ActiveLine(
        val device: Collar
    ) {
        val points = arrayListOf<Coords>()
        var isBarking: Boolean = Random.nextBoolean()
        var drawable: LineDrawable? = null

        fun add(point: Coords) {
            // A repeated identical position is ignored, so it neither redraws nor counts toward
            // the limit.
            if (points.lastOrNull() == point) return

            points.add(point)
            updateLine()

            // close the line if the point count is too high
            if (points.size > 16) {
                archiveLine(isBarking)
            }
        }

        fun archiveLine(isBarking: Boolean, withLastPointConnection: Boolean = true) {
            // Dropping the reference without removing the drawable from the layer leaves the
            // finished segment drawn; the next updateLine creates a new drawable.
            drawable = null
            val lastPoint = points.lastOrNull()
            points.clear()

            if (withLastPointConnection && lastPoint != null) {
                points.add(lastPoint)
            }

            this.isBarking = isBarking
        }

        private fun updateLine() {
            layer()?.let {
                // Removing the previous drawable before adding the rebuilt one keeps a single line
                // per active segment.
                drawable?.let { drawable -> it.remove(drawable) }
                if (points.size > 1) {
                    drawable = LineDrawable(points.map {
                        it.toGeoPoint()
                    }, getStyle(device, isBarking)).also { drawable ->
                        it.add(drawable)
                        it.update()
                    }
                }
            }
        }
    }
}
