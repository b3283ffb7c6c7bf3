/*
 * Keeps the map's own-position display in step with incoming location fixes: it places the
 * location texture layer, redraws the marker overlay and rebuilds circle-fence drawables around
 * the user for each collar. reloadBitmaps configures the location renderer and must run before the
 * first fix, so updateLocation calls it lazily through the initialized flag. checkSettingsUpdate
 * reruns it whenever the rendering-settings signature changes. The azimuth field feeds the
 * renderer's rotation callback and triggers a map redraw. circleFencesOnMap remembers which
 * drawables this class added, so the next fix can remove exactly those.
 */
package cz.rentalio.dogtrace.gps.map.updaters.markers

import android.content.Context
import android.graphics.Bitmap

import com.google.firebase.crashlytics.FirebaseCrashlytics

import cz.telvotor.uiutils.dp
import cz.telvotor.uiutils.runOnUiThread
import cz.rentalio.dogtrace.gps.bluetooth.data.BluetoothInputManager
import cz.rentalio.dogtrace.gps.location.model.LocationData
import cz.rentalio.dogtrace.gps.mainui.utils.ImageManager
import cz.rentalio.dogtrace.gps.mainui.utils.Utils
import cz.rentalio.dogtrace.gps.map.MapController
import cz.rentalio.dogtrace.gps.map.updaters.MapUpdater
import cz.rentalio.dogtrace.gps.recording.player.TrackPlayer
import cz.rentalio.dogtrace.gps.settings.Settings

import org.oscim.android.canvas.AndroidBitmap
import org.oscim.layers.LocationTextureLayer
import org.oscim.layers.marker.ItemizedLayer
import org.oscim.layers.marker.MarkerInterface
import org.oscim.layers.marker.MarkerSymbol
import org.oscim.layers.vector.geometries.CircleDrawable
import org.oscim.layers.vector.geometries.Style
import org.oscim.renderer.LocationCallback

class LocationMarkerUpdater(private val mapController: MapController) : MapUpdater {

    var initialized: Boolean = false

    /**
     * Read once at construction, whereas reloadBitmaps and the overlay code look up
     * mapController.layers again on every call.
     */
    private var locationLayer: LocationTextureLayer? = mapController.layers?.locationLayer

    private val circleFencesOnMap = arrayListOf<CircleDrawable>()

    private var locationData: LocationData? = null

    var azimuth = 0f
        set(value) {
            // Compares whole degrees, so 10.2 followed by 10.9 is ignored and no redraw happens,
            // while 10.9 followed by 11.0 stores the value and redraws.
            if (field.toInt() == value.toInt()) {
                return
            }
            field = value
            mapController.map.updateMap()
        }

    /**
     * Snapshot of the rendering settings, compared in checkSettingsUpdate to detect changes.
     */
    private var settingsSignature: String? = Settings.createSignatureForMapRenderingSettings()

    private val imageManager = ImageManager(mapController.context)

    fun reloadBitmaps() {
        // Set before the layer lookup, so a missing layer still counts as initialized and will not
        // be retried from updateLocation.
        initialized = true

        imageManager.reload()

        mapController.layers?.locationLayer?.let { locationLayer ->
            val settings = Settings.get()
            locationLayer.locationRenderer.setColor(settings.hunter.color)

            locationLayer.locationRenderer.setBitmapArrow(AndroidBitmap(imageManager.generateMyLocationIcon(2, true, false)))
            locationLayer.locationRenderer.setBitmapMarker(AndroidBitmap(imageManager.generateMyLocationIcon(1, false, false)))


            locationLayer.locationRenderer.setShowAccuracyZoom(if (!Settings.get().markers.hunter.isGpsAccuracy) 256 else 0)

            // The renderer pulls rotation through this callback on each frame, so later azimuth
            // changes take effect without calling reloadBitmaps again.
            locationLayer.locationRenderer.setCallback(object : LocationCallback {
                override fun getRotation(): Float {
                    return azimuth
                }

                override fun hasRotation() = true
            })
        }
    }

    fun updateLocation(locationData: LocationData) {
        if (!initialized) {
            reloadBitmaps()
        }
        // Kept alongside the fix; the markers below capture the parameter directly rather than
        // this field.
        this.locationData = locationData

        locationData.latLng?.let {
            locationLayer?.setPosition(
                it.latitude,
                it.longitude,
                locationData.positionAccuracyInMeters.toFloat().coerceAtMost(600f)
            )
        }


        if (mapController.followLocation.followLocation) {
            runOnUiThread {
                mapController.moveToLocation(locationData.coords)
            }
        }

        // Runs for every fix, whether or not the map follows the location.
        mapController.initMapLocation()

        mapController.layers?.locationLayerOverlay?.let { locationOverlay ->

            locationOverlay.removeAllItems()

            locationOverlay.addItem(0, object : MarkerInterface {
                override fun getMarker(): MarkerSymbol {
                    // A fresh 64dp transparent bitmap is created each time the symbol is
                    // requested; it is drawn centred on the location.
                    val b = Bitmap.createBitmap(
                        64.dp,
                        64.dp,
                        Bitmap.Config.ARGB_8888
                    )
                    return MarkerSymbol(AndroidBitmap(b), 0.5f, 0.5f)
                }

                override fun getPoint() = locationData.geoPoint
            })

            // The bearing arrow is shown only while moving, for example at 1.5 km/h but not at
            // 1.0, and never while track playback is enabled.
            if (locationData.speedKmhPrecise >= 1.2 && !TrackPlayer.isEnabled) {
                locationOverlay.addItem(1, object : MarkerInterface {
                    override fun getMarker(): MarkerSymbol {
                        return MarkerSymbol(
                            AndroidBitmap(
                                imageManager.generateMyLocationIconGPSBearing(
                                    locationData.bearing.toFloat()
                                )
                            ), 0.5f, 0.5f, false
                        )
                    }

                    override fun getPoint() = locationData.geoPoint
                })
            }

            locationOverlay.update()
        }



        val collarsVectorLayer = mapController.layers?.collarsVectorLayer
        // Only drawables recorded in circleFencesOnMap are removed, so other content in the
        // collars layer stays. Clearing happens even when no new fences are built below.
        for (circle in circleFencesOnMap) {
            collarsVectorLayer?.remove(circle)
        }
        circleFencesOnMap.clear()

        if (!TrackPlayer.isServiceRunning) {
            for (collar in BluetoothInputManager.getCollarsList()) {
                val settings = Settings.get().getDeviceSettings(mapController.context, collar.deviceId)

                // Each enabled fence is centred on the user's position, not the collar's. The
                // radius is divided by 1000 before being passed to CircleDrawable, so a setting of
                // 500 becomes 0.5.
                if (settings.alerts.circlefence.isEnabled(collar.deviceId)) {
                    val style = Style.builder()
                        .fillColor(settings.getAlphaColor(2))
                        .strokeColor(settings.getAlphaColor(80))
                        .fillAlpha(1f)

                        .strokeWidth(dpVtm(8f))
                        .build()
                    val drawable = CircleDrawable(
                        locationData.geoPoint,
                        (settings.alerts.circlefence.radius / 1000f).toDouble(),
                        style
                    )

                    collarsVectorLayer?.add(drawable)
                    circleFencesOnMap.add(drawable)
                }
            }
        }
    }

    private fun dpVtm(dp: Float): Float {
        return Utils.UI.dpOM(dp)
    }

    fun checkSettingsUpdate() {
        try {
            // On a change the signature is recomputed and stored, then bitmaps are rebuilt; an
            // unchanged signature does nothing.
            if (settingsSignature != Settings.createSignatureForMapRenderingSettings()) {
                settingsSignature = Settings.createSignatureForMapRenderingSettings()
                reloadBitmaps()
            }
        } catch (e: Exception) {
            // Any failure still forces a reload, so renderer state is rebuilt before the exception
            // is reported.
            reloadBitmaps()
            FirebaseCrashlytics.getInstance().recordException(e)
            e.printStackTrace()
        }
    }

    class ClickListener(private val context: Context) :
        ItemizedLayer.OnItemGestureListener<MarkerInterface> {
        override fun onItemSingleTapUp(index: Int, item: MarkerInterface): Boolean {
            // Any single tap on the location overlay opens the animal detail screen with null
            // arguments; returning true consumes the tap.
            Utils.Activity.openAnimalDetail(context, null, null)
            return true
        }

        override fun onItemLongPress(index: Int, item: MarkerInterface) = false
    }

}
