/*
 * Keeps one set of map items per collar device on the collar marker layer and vector layer,
 * rebuilding them whenever a reading for that device arrives. updateCollar removes the device's
 * previous CollarData, builds a full Marker, a FlatMarker in simple mode and an accuracy circle,
 * stores them in the collars map and adds them to the layers. clear takes them off again. The
 * marker classes produce their bitmaps only when the layer calls getMarker. checkSettingsUpdate
 * compares a rendering-settings signature and calls reset when it changes.
 */
package cz.rentalio.dogtrace.gps.map.updaters.markers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color

import com.google.firebase.crashlytics.FirebaseCrashlytics

import cz.rentalio.dogtrace.gps.bluetooth.data.BluetoothInputManager
import cz.rentalio.dogtrace.gps.bluetooth.data.models.Collar
import cz.rentalio.dogtrace.gps.mainui.utils.ImageManager
import cz.rentalio.dogtrace.gps.mainui.utils.Utils
import cz.rentalio.dogtrace.gps.map.MapController
import cz.rentalio.dogtrace.gps.map.updaters.MapUpdater
import cz.rentalio.dogtrace.gps.settings.Settings

import org.oscim.android.canvas.AndroidBitmap
import org.oscim.core.GeoPoint
import org.oscim.layers.marker.ItemizedLayer
import org.oscim.layers.marker.MarkerInterface
import org.oscim.layers.marker.MarkerSymbol
import org.oscim.layers.vector.geometries.CircleDrawable
import org.oscim.layers.vector.geometries.Style

class CollarMarkerUpdater(private val mapController: MapController) : MapUpdater {

    // --- PROPERTIES --------------------------------------------------------------------------------------------------

    var isMarkerInfoVisible: Boolean = true

    private val imageManager = ImageManager(mapController.context)
    /**
     * Snapshot taken at construction, compared against a new signature in checkSettingsUpdate.
     */
    private var settingsSignature = Settings.createSignatureForMapRenderingSettings()

    private val collars = HashMap<Int, CollarData>()


    // --- METHODS FOR MANAGING COLLARS INFO ON MAP --------------------------------------------------------------------

    // Collar reads are handed over on several IO threads at once; one update at a time, or two
    // updates of a device both keep their marker.
    @Synchronized
    fun updateCollar(collar: Collar) {
        // ignorujeme vypnuté
        if (collar.isHidden(mapController.context)) {
            return
        }

        // ignorujeme bez GPS, pokud nemají být vždy viditelné na mapě
        if (collar.isWithoutGps && !collar.isAlwaysVisibleOnMap) {
            return
        }

        collar.setAlwaysVisibleOnMap()

        val collarsLayer = mapController.layers?.collarsLayer
        var collarsVectorLayer = mapController.layers?.collarsVectorLayer

        // The old items must be taken off the layers before the map entry is replaced, since
        // afterwards nothing refers to them and they would stay drawn.
        val oldMarkerData = collars[collar.deviceId]


        // odstraní případné obrázky z mapy (pokud existuje)
        if (oldMarkerData != null) {
            collarsLayer?.removeItem(oldMarkerData.marker)
            collarsVectorLayer?.remove(oldMarkerData.circle)

            if (oldMarkerData.markerFlat != null) {
                collarsLayer?.removeItem(oldMarkerData.markerFlat)
            }
        }

        // vytvoří nové obrázky
        val marker = Marker(collar, imageManager)

        // v jednoduchém režimu se vytváří i plochý marker
        val markerFlat = if (marker.isSimpleMode()) FlatMarker(collar, imageManager) else null

        // The radius is passed in kilometres: an accuracy of 25 m becomes 0.025. The circle is
        // built even when the accuracy setting is off, so later removal can use it
        // unconditionally.
        val markerData = CollarData(marker, CircleDrawable(collar.geoPoint, collar.positionAccuracyInMeters / 1000.0, createStyleForCircle(collar)), markerFlat)

        collars[collar.deviceId] = markerData

        // a nalepí obrázky zpátky na mapu
        collarsLayer?.addItem(markerData.marker)

        if (markerData.markerFlat != null) {
            // hodíme aktuálně vytvořený flat marker na mapu
            collarsLayer?.addItem(markerData.markerFlat)
        }

        if (Settings.get().markers.hunter.isGpsAccuracy) {
            collarsVectorLayer?.add(markerData.circle)
        }

        collarsLayer?.update()
        collarsVectorLayer?.update()

        mapController.initMapLocation()
    }

    @Synchronized
    fun clear(deviceId: Int) {
        // For an unknown id nothing is stored, yet both layers are still refreshed below.
        val markerData = collars.remove(deviceId)
        mapController.layers?.collarsLayer?.removeItem(markerData?.marker)
        if (markerData != null) {
            mapController.layers?.collarsVectorLayer?.remove(markerData.circle)
            if (markerData.markerFlat != null) {
                mapController.layers?.collarsLayer?.removeItem(markerData.markerFlat)
            }
        }
        mapController.layers?.collarsLayer?.update()
        mapController.layers?.collarsVectorLayer?.update()
    }

    /**
     * Everything drawn for one device, kept together so updateCollar and clear remove exactly what
     * was added.
     */
    data class CollarData(
        // pozn.: na jedny souřadnice budeme mít vždy max. 2 markery, jeden s plným zobrazením, druhý flat
        val marker: Marker,

        // plocha s přesností pozice
        val circle: CircleDrawable,

        // plochý marker pro jednoduchý režim
        val markerFlat: FlatMarker? = null
    )

    inner class Marker(private val thisCollar: Collar, private val imageManager: ImageManager) : AbstractMarker(thisCollar) {

        /**
         * A null cache forces generation on the first read, whatever the stored signature is.
         */
        private var cachedIcon: Bitmap? = null
        private var cacheIconSignature: String = ""

        override val collar: Collar
            get() = thisCollar

        override val icon: Bitmap
            get() {
                // Recomputed on every read; the bitmap is regenerated only when this differs from
                // the cached signature.
                val newSignature = thisCollar.createDataSignatureForIcon()

                if (cachedIcon == null || newSignature != cacheIconSignature) {
                    cacheIconSignature = newSignature
                    cachedIcon = imageManager.generateAnimalIcon(thisCollar, 0f, thisCollar.id, isMarkerInfoVisible, !this.isSimpleMode(), true)
                }

                return cachedIcon!!
            }

        /**
         * Simple mode shares FlatMarker's anchor so both icons line up on the same point;
         * otherwise the point sits at the bottom edge of the icon.
         */
        override val iconVerticalAnchor: Float
            get() = if (isSimpleMode()) {
                0.773f
            } else {
                1f
            }
    }

    inner class FlatMarker(private val thisCollar: Collar, private val imageManager: ImageManager) : AbstractMarker(thisCollar) {

        override val collar: Collar
            get() = thisCollar

        override val iconVerticalAnchor: Float
            get() = 0.773f

        override val icon: Bitmap
            get() {
                // Looked up on every read with no caching; if the device is no longer in the list,
                // -1 is passed as the id.
                val collarInList = BluetoothInputManager.getCollarsList().find { it.deviceId == thisCollar.deviceId }
                return imageManager.generateAnimalIcon(thisCollar, 0f, collarInList?.id ?: -1, false, true, false)
            }

        override fun isFlat(): Boolean {
            return true
        }
    }

    abstract inner class AbstractMarker(open val collar: Collar) : MarkerInterface {

        /**
         * Evaluated live from settings, so the answer can change between reads of the same marker.
         */
        fun isSimpleMode() = Settings.get().markers.iconMode == 1 &&
                (collar.type == "dog" || collar.type == "hunter" || collar.type == "bird")

        abstract val iconVerticalAnchor: Float

        abstract val icon: Bitmap

        open fun isFlat(): Boolean {
            return false
        }

        override fun getMarker(): MarkerSymbol {
            // Horizontal anchor is 0.5 when the collar is not barking and 0.33 otherwise; the last
            // argument makes the full marker a billboard facing the viewer, while the flat one
            // lies on the map.
            return MarkerSymbol(AndroidBitmap(icon), if (collar.barking.isNoBarking) 0.5f else 0.33f, iconVerticalAnchor, !isFlat())
        }

        /**
         * Built from the collar's current latLng on each call, whereas the accuracy circle keeps
         * the geoPoint it was created with.
         */
        override fun getPoint(): GeoPoint {
            return GeoPoint(collar.latLng.latitude, collar.latLng.longitude)
        }

    }

    class ClickListener(private val context: Context) : ItemizedLayer.OnItemGestureListener<MarkerInterface> {

        override fun onItemLongPress(index: Int, item: MarkerInterface): Boolean = false

        /**
         * The cast relies on the layer holding only markers created in this class; returning true
         * consumes the tap, and long presses return false so they pass on.
         */
        override fun onItemSingleTapUp(index: Int, item: MarkerInterface): Boolean {
            Utils.Activity.openAnimalDetail(context, (item as AbstractMarker).collar, null)
            return true
        }

    }

    private fun createStyleForCircle(thisCollar: Collar): Style {
        val styleBuilder = Style.builder()
            .fillAlpha(1f)
            .strokeWidth(Utils.UI.dpOM(3f))

        // Masking drops the collar's own alpha and %06X pads to six digits; e.g. color 0xFF0000FF
        // gives "0000FF", so the fill is "#200000FF" and the stroke "#800000FF".
        val hexColor = String.format("%06X", (0xFFFFFF and thisCollar.color))

        return styleBuilder
            .fillColor(Color.parseColor("#20$hexColor"))
            .strokeColor(Color.parseColor("#80$hexColor"))
            .build()
    }

    /**
     * Not synchronized; it reloads the image manager and calls resendAll on the input manager.
     */
    fun reset() {
        imageManager.reload()
        BluetoothInputManager.resendAll()
    }

    fun checkSettingsUpdate() {
        try {
            // On any exception, reset still runs, and the error is reported to Crashlytics.
            if (settingsSignature != Settings.createSignatureForMapRenderingSettings()) {
                settingsSignature = Settings.createSignatureForMapRenderingSettings()
                reset()
            }
        } catch (e: Exception) {
            reset()
            FirebaseCrashlytics.getInstance().recordException(e)
            e.printStackTrace()
        }
    }

}
