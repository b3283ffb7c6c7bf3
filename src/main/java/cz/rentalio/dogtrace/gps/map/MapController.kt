/*
 * Drives a VTM map view for the tracking screen. Init reserves fixed layer slots, applies the map
 * type saved in settings and fills the slots with collar, location, track, measuring, geofence and
 * waypoint layers, which are kept in Layers. A touch listener and a map event listener share
 * isUserMove, so that only finger-driven moves drop the follow mode; each map event also refreshes
 * vector layers, the scale bar, the rotation button and overlay coordinates. Camera operations
 * (zoom, move, fit collars or waypoints, reset) use instant viewport updates in azimuth-follow
 * mode and animations otherwise. Host code must call onResume and onPause, and may save and later
 * revert the camera.
 */
package cz.rentalio.dogtrace.gps.map

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.TextView
import com.facebook.stetho.okhttp3.StethoInterceptor
import com.github.pengrad.mapscaleview.MapScaleView
import cz.telvotor.uiutils.runDelayed
import cz.telvotor.uiutils.runOnUiThread
import cz.rentalio.dogtrace.MapRotationButtonView
import cz.rentalio.dogtrace.gps.R
import cz.rentalio.dogtrace.gps.callWhen
import cz.rentalio.dogtrace.gps.alerts.geofence.ui.GeofenceOverlay
import cz.rentalio.dogtrace.gps.bluetooth.data.BluetoothInputManager
import cz.rentalio.dogtrace.gps.location.LocationManager
import cz.rentalio.dogtrace.gps.location.model.Coords
import cz.rentalio.dogtrace.gps.mainui.MagneticCompassListener
import cz.rentalio.dogtrace.gps.mainui.utils.MapOverlay
import cz.rentalio.dogtrace.gps.mainui.views.LocationButtonView
import cz.rentalio.dogtrace.gps.map.measure.MeasureDialog
import cz.rentalio.dogtrace.gps.map.measure.MessureOverlay
import cz.rentalio.dogtrace.gps.map.updaters.area.AreaSelectUpdater
import cz.rentalio.dogtrace.gps.map.updaters.area.FencesUpdater
import cz.rentalio.dogtrace.gps.map.updaters.lines.PlayerPathUpdater
import cz.rentalio.dogtrace.gps.map.updaters.lines.RecorderPathUpdater
import cz.rentalio.dogtrace.gps.map.updaters.markers.CollarMarkerUpdater
import cz.rentalio.dogtrace.gps.map.updaters.markers.LocationMarkerUpdater
import cz.rentalio.dogtrace.gps.map.updaters.markers.WaypointsUpdater
import cz.rentalio.dogtrace.gps.map.utils.extendMargin
import cz.rentalio.dogtrace.gps.map.waypoints.ui.WaypointSelectOverlay
import cz.rentalio.dogtrace.gps.recording.player.TrackPlayer
import cz.rentalio.dogtrace.gps.recording.recorder.Recorder
import cz.rentalio.dogtrace.gps.settings.Settings
import okhttp3.OkHttpClient
import org.oscim.android.MapView
import org.oscim.android.canvas.AndroidGraphics
import org.oscim.core.BoundingBox
import org.oscim.core.GeoPoint
import org.oscim.core.MapPosition
import org.oscim.event.Gesture
import org.oscim.event.GestureListener
import org.oscim.event.MotionEvent
import org.oscim.layers.Layer
import org.oscim.layers.LocationTextureLayer
import org.oscim.layers.marker.ItemizedLayer
import org.oscim.layers.marker.MarkerInterface
import org.oscim.layers.marker.MarkerSymbol
import org.oscim.layers.tile.bitmap.BitmapTileLayer
import org.oscim.layers.tile.vector.labeling.LabelLayer
import org.oscim.layers.vector.VectorLayer
import org.oscim.map.Map
import org.oscim.tiling.source.OkHttpEngine
import org.oscim.tiling.source.bitmap.BitmapTileSource
import org.oscim.utils.animation.Easing

/**
 * Each construction stores itself in the companion instance, so the most recently created
 * controller is the one reachable from there.
 */
class MapController(
        val context: Context,
        private val mapView: MapView,
        val mapFragment: MapFragment
) {

    /**
     * Also refreshed by onMapChanged on every map type change.
     */
    var mapDescription : TextView? = null
        set(value) { // the type was applied in init, before the view was given
            field = value
            field?.text = mapType.getDescription(context)
        }
    /**
     * One-shot flag: onResume clears it and fits the camera to collars when it is set.
     */
    var repositionWhenResumed = false

    /**
     * True between onResume and onPause; callWhenMapIsActive polls it.
     */
    private var isMapActive = false
    /**
     * Becomes true only when a delayed showAllCollars from initMapLocation succeeds; after that,
     * later initMapLocation calls change nothing.
     */
    private var intializedOnFirstData = false

    // ułatwia zczytywanie zdarzeń zmiany mapy przez użytkownika

    private var isUserMove = false

    /**
     * Null until createMapLayers runs in init; the reset functions replace some of its entries in
     * place.
     */
    var layers: Layers? = null

    /**
     * Updaters are built on first access and each receives this controller.
     */
    val collarUpdater by lazy { CollarMarkerUpdater(this) }
    val locationUpdater by lazy { LocationMarkerUpdater(this) }
    val fencesUpdater by lazy { FencesUpdater(this) }
    val waypointsUpdater by lazy { WaypointsUpdater(this) }
    val areaSelectUpdater by lazy { AreaSelectUpdater(this) }
    val recorderPathUpdater by lazy { RecorderPathUpdater(this) }
    val playerPathUpdater by lazy { PlayerPathUpdater(this) }

    /**
     * These overlays receive the map centre on every map event.
     */
    val geofenceOverlay = GeofenceOverlay()
    val waypointSelectOverlay = WaypointSelectOverlay()
    val messureOverlay = MessureOverlay()
    /**
     * Started in onResume and stopped in onPause; its azimuth is read when switching to FOLLOW.
     */
    private val magneticCompassListener = MagneticCompassListener(this)

    /**
     * rotate is called on it from every map event through onRotate.
     */
    var rotationView: MapRotationButtonView? = null
        set(value) { // musi ustawiać
            field = value
            field?.setMapController(this)
        }

    /**
     * Gets followModeChange on every effective change of followLocation.
     */
    var locationButtonView: LocationButtonView? = null
        set(value) { // musi ustawiać
            field = value
            field?.mapController = this
        }

    /**
     * Updated on every map event with the current zoom and latitude.
     */
    var mapScale: com.github.pengrad.mapscaleview.MapScaleView? = null

    /**
     * Assigning the current value returns early, so repeated FREE assignments during a drag do not
     * restart resetView on each move event. Example: a drag while in FOLLOW sets FREE once, which
     * animates tilt and bearing back to zero.
     */
    var followLocation: LocationFollowMode = LocationFollowMode.FREE
        set(value) {
            if (field == value) return
            field = value
            locationButtonView?.followModeChange(value)
            when (field) {
                LocationFollowMode.FREE -> resetView()
                LocationFollowMode.FOLLOW_NORTH_UP -> moveToActualLocation()
                LocationFollowMode.FOLLOW -> {
                    moveToActualLocation()
                    setMapAzimuth(magneticCompassListener.azimuth)
                }
            }
        }

    val map: Map = mapView.map()

    /**
     * The initializer reads settings without running the setter; the assignment in init runs it.
     * The setter has no equality check, so assigning the same type again still saves settings and
     * rebuilds the base layers.
     */
    var mapType: MapType = mapTypeParse(Settings.get().selectedMap)
    set(value) {
        field = value
        onMapChanged(field)
    }

    companion object {
        var instance: MapController? = null
    }

    /**
     * Null when no camera state is saved; cleared after each revert.
     */
    private var savedMapConfiguration: SavedMapConfiguration? = null

    data class SavedMapConfiguration(
            val followLocation: LocationFollowMode,
            val mapPosition: MapPosition
    )

    /**
     * Order matters: the placeholders must exist before mapType is assigned, because onMapChanged
     * writes to slots 1 to 3, and before createMapLayers, which writes to slots 5 to 15.
     */
    init {
        // zachowanie instancji

        instance = this

        // zablokowane warstwy

        repeat(15) {
            // Empty layers reserve indexes, so addToMap can replace a slot by index instead of
            // appending. This keeps the relative order of the layers stable when one is swapped.
            map.layers().add(object : Layer(map) {})
        }

        // wczytaj mapę z ustawień

        mapType = mapTypeParse(Settings.get().selectedMap)

        // warstwy

        createMapLayers()

        // input

        map.input.bind { _, motionEvent ->
            when (motionEvent.action) {
                // isUserMove stays true from finger down until up or cancel, so camera moves
                // started by code do not reset the follow mode.
                MotionEvent.ACTION_DOWN -> {
                    isUserMove = true
                }
                // A cancelled gesture is treated like a release.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    isUserMove = false
                }
            }
        }

        // mpas events

        map.events.bind { event, position ->
            when (event) {
                // Zoom changes the on-screen size of geofences, collar shapes and tracks, so these
                // layers are redrawn.
                Map.SCALE_EVENT -> {
                    // aktualizuj geofencje po przybliżeniu

                    layers?.geofenceLayer?.update()

                    layers?.collarsVectorLayer?.update()

                    layers?.recorderTracksLayer?.update()
                    layers?.playerTracksLayer?.update()
                }
                // Tracks are refreshed while panning; geofences wait for ANIM_END.
                Map.MOVE_EVENT -> {
                    // wyłącz podążanie za lokalizacją podczas ruchu mapy

                    if (isUserMove) {
                        followLocation = LocationFollowMode.FREE
                    }

                    layers?.recorderTracksLayer?.update()
                    layers?.playerTracksLayer?.update()
                }
                // At the end of an animation, geofences and tracks are redrawn once more.
                Map.ANIM_END -> {
                    layers?.geofenceLayer?.update()
                    layers?.recorderTracksLayer?.update()
                    layers?.playerTracksLayer?.update()
                }
            }

            // A null position falls back to zoom 0 and latitude 0.
            mapScale?.update(
                    position?.zoom?.toFloat() ?: 0f,
                    position?.latitude ?: 0.0)

            onRotate(position)

            // Every event, whatever its kind, pushes the current map centre to all three overlays.
            geofenceOverlay.setCoordinates(Coords(position.geoPoint))
            messureOverlay.setCoordinates(Coords(position.geoPoint))
            waypointSelectOverlay.setCoordinates(Coords(position.geoPoint))
        }
    }

    /**
     * Waits 600 ms before fitting the camera. If showAllCollars returns false (no layers or no
     * points), the flag stays false and a later call can try again.
     */
    fun initMapLocation() {
        runDelayed(600) {
            if (!intializedOnFirstData && showAllCollars()) {
                intializedOnFirstData = true
            }
        }
    }

    private fun onRotate(mapPosition: MapPosition) {
        rotationView?.rotate(mapPosition.bearing, mapPosition.tilt)
    }

    /**
     * Persists the chosen type, puts fresh placeholders into slots 2 and 3, then installs the
     * vector base map with its theme and labels, the bitmap base map, or both, and forces a
     * redraw.
     */
    private fun onMapChanged(type: MapType) {

        Settings.get().selectedMap = type.id
        Settings.save(context)

        map.layers().removeAt(1) // wyłącz warstwę z kształtami
        map.layers()[2].onDetach() // usuń warstwę z kształtami
        map.layers()[3].onDetach() // usuń warstwę z podpisami

        addToMap(object : Layer(map) {}, 2) // wpisz warstwę z kształtami w dobre miejsce
        addToMap(object : Layer(map) {}, 3) // wpisz warstwę z podpisami w dobre miejsce

        // Either source may be null; if both exist, the bitmap base map is set after the vector
        // one.
        val vectorMap = type.vectorBaseMap(context)

        if (vectorMap != null) {
            // setBaseMap returns the tile layer that the label layer is built on.
            val layer = map.setBaseMap(vectorMap)
            map.setTheme(type.getTheme(context))

            // warstwa z podpisami

            val labelLayer = addToMap(LabelLayer(map, layer), 3)
        }

        val bitmapMap = type.bitmapBaseMap(context)
        if (bitmapMap != null) {
            (bitmapMap as? BitmapTileSource)?.setHttpEngine(OkHttpEngine.OkHttpFactory(OkHttpClient.Builder().addNetworkInterceptor(StethoInterceptor())))

            map.setBaseMap(BitmapTileLayer(map, bitmapMap))
        }
        map.updateMap()
        // A zero-duration zoom by a factor of 1.001 changes the scale by 0.1%.
        map.animator().animateZoom(0, 1.001, .5f, .5f)

        mapDescription?.text = type.getDescription(context)
    }

    /**
     * Fills slots 5 to 15 in a fixed order and bundles the created layers into Layers.
     */
    private fun createMapLayers() {

        // café do zczytywania zdarzeń mapy

        val eventsLayer = this.addToMap(MapEventsLayer(map), 5)

        // warstwa obroży

        val collarsVectorLayer = addToMap(VectorLayer(map), 6)

        // warstwa lokalizacji

        val locationVectorLayer = addToMap(VectorLayer(map), 7)
        val locationLayer = addToMap(LocationTextureLayer(map), 8)
        // Each marker layer starts empty, with the default symbol and its own click listener.
        val locationLayerOverlay = addToMap(ItemizedLayer(map, ArrayList<MarkerInterface>(), this.createDefaultSymbol(), LocationMarkerUpdater.ClickListener(context)), 9)

        // ścieżki zalowywane

        val recorderTracksLayer = addToMap(VectorLayer(map), 10)

        // ścieżki odtwarzane

        val playerTracksLayer = addToMap(VectorLayer(map), 11)

        // warstwa linii pomiarowych

        val measuringLayer = addToMap(VectorLayer(map), 12)

        // warstwa geofencji

        val geofenceLayer = addToMap(VectorLayer(map), 13)

        // warstwa waypointów

        val waypointsLayer = addToMap(ItemizedLayer(map, ArrayList<MarkerInterface>(), this.createDefaultSymbol(), WaypointsUpdater.ClickListener(context, this)), 14)

        // warstwa obroży

        val collarsLayer = addToMap(ItemizedLayer(map, ArrayList<MarkerInterface>(), this.createDefaultSymbol(), CollarMarkerUpdater.ClickListener(context)), 15)



        layers = Layers(
                recorderTracksLayer,
                playerTracksLayer,
                measuringLayer,
                geofenceLayer,
                waypointsLayer,
                collarsLayer,
                collarsVectorLayer, locationLayer, locationVectorLayer, locationLayerOverlay, eventsLayer
        )
    }

    /**
     * Converts the ic_point drawable to a bitmap, anchored at its bottom centre, so the point of
     * the pin sits on the coordinate.
     */
    private fun createDefaultSymbol(): MarkerSymbol {
        val bitmap = AndroidGraphics.drawableToBitmap(context.resources.getDrawable(R.drawable.ic_point))
        return MarkerSymbol(bitmap, MarkerSymbol.HotspotPlace.BOTTOM_CENTER, true)
    }

    /**
     * Replaces the element at index instead of inserting. The index must already exist in the
     * layer list, which is why init adds placeholders.
     */
    private fun <T : Layer> addToMap(layer: T, index: Int): T {
        map.layers()[index] = layer
        return layer
    }

    /**
     * The var fields are the ones that resetRecorderTrackLayer, resetPlayerTrackLayer and
     * resetCollarLayer swap out.
     */
    data class Layers(
            // ścieżki z rejestratora
            var recorderTracksLayer: VectorLayer,
            // ścieżki adtworzane
            var playerTracksLayer: VectorLayer,
            // ruchoma watsa z linią pomiarową
            val measuringLayer: VectorLayer,
            // warstwa geofencji
            val geofenceLayer: VectorLayer,
            // warstwa waypointów
            val waypointsLayer: ItemizedLayer,
            // warstwa znaczników obroży GPS
            var collarsLayer: ItemizedLayer,
            // warstwa wektorowa obroży GPS
            var collarsVectorLayer: VectorLayer,
            // warstwa ciagła lokalizacji
            val locationLayer: LocationTextureLayer,
            // warstwa wektorowa lokalizacji
            val locationVectorLayer: VectorLayer,
            // warstwa znaczników lokalizacji (domek, foto)
            val locationLayerOverlay: ItemizedLayer,
            // café do zczytywania zdarzeń mapy
            val eventsLayer: MapEventsLayer
    )

    /**
     * A tap toggles the fragment's map UI. A long press opens the measure dialog only when no
     * overlay is visible. Both gestures return true; any other gesture returns false.
     */
    inner class MapEventsLayer : Layer, GestureListener {

        constructor(map: org.oscim.map.Map) : super(map)

        override fun onGesture(g: Gesture, e: MotionEvent): Boolean {

            // analizuj kliknięcie
            if (g is Gesture.Tap) {
                mapFragment.toggleMapUi()
                return true
            } else if (g is Gesture.LongPress) {
                if (!MapOverlay.isOverlayVisible(mapFragment.overlays)) {
                    runDelayed(40) {
                        MeasureDialog(mapFragment).show()
                    }
                }
                return true
            }
            return false
        }
    }

    /**
     * In azimuth-follow mode the scale is doubled at once, without animation. Otherwise a 200 ms
     * zoom by 2.0 runs around the view centre (pivot 0.5, 0.5). Example: scale 4096 becomes 8192.
     */
    fun zoomIn() {
        if (followLocation.followAzimuth) {
            val mapPosition = map.mapPosition
            mapPosition.setScale(mapPosition.getScale() * 2.0)
            map.viewport().setMapPosition(mapPosition)
            map.updateMap()
        } else {
            map.animator().animateZoom(200, 2.0, 0.5f, 0.5f, Easing.Type.QUAD_INOUT)
        }
    }

    /**
     * Same as zoomIn with factor 0.5: scale 4096 becomes 2048.
     */
    fun zoomOut() {
        if (followLocation.followAzimuth) {
            val mapPosition = map.mapPosition
            mapPosition.setScale(mapPosition.getScale() * 0.5)
            map.viewport().setMapPosition(mapPosition)
            map.updateMap()
        } else {
            map.animator().animateZoom(200, 0.5, 0.5f, 0.5f, Easing.Type.QUAD_INOUT)
        }
    }

    /**
     * Uses the track player's last hand position while playback is enabled, otherwise the last GPS
     * fix. Returns false when that source has no coordinates.
     */
    private fun moveToActualLocation(preserveScale: Boolean = true): Boolean {
        val coordinate = if (TrackPlayer.isEnabled) {
            TrackPlayer.lastHand?.coords
        } else {
            LocationManager.lastLocationData.coords
        }

        if (coordinate != null) {
            moveToLocation(coordinate, preserveScale)
            return true
        } else {
            return false
        }
    }

    /**
     * Collects collar markers whose collar type is not "waypoint", plus the own position, and
     * returns false if layers are not built yet. With two or more points it fits a widened
     * bounding box; with fewer it centres on one point and resets the zoom.
     */
    fun showAllCollars(): Boolean {
        val currentLayers = layers ?: return false

        // wylicz prostokąt z podanych obroży

        val points = currentLayers.collarsLayer.itemList
                .asSequence()
                .filterIsInstance<CollarMarkerUpdater.Marker>()
                .filter { it.collar.type != "waypoint" }
                .map { it.point }
                .toMutableList()

        // dodaj miejsce, w którym aktualnie jestem

        val lastLocation = if (TrackPlayer.isEnabled) {
            TrackPlayer.lastHand?.coords
        } else {
            LocationManager.lastLocationData.coords
        }
        if (lastLocation != null) {
            lastLocation.toGeoPoint()?.let { points.add(it) }
        }

        // dopasuj zoom za pomoca BB

        return if (points.size <= 1) {
            // The own position is tried first; only when it is missing is the single collar used.
            // With no points at all, the result is false.
            moveToActualLocation(false) || points.firstOrNull()?.let {
                moveToLocation(Coords(it), false)
                true
            } ?: false
        } else {
            // The animation is posted to the main looper, so true is returned before the camera
            // moves.
            val boundingBox = BoundingBox(points).extendMargin(2.5f, 1.5f)
            Handler(Looper.getMainLooper()).post {

                // Setting FREE from another mode also starts resetView through the setter.
                followLocation = LocationFollowMode.FREE // uwalnia kamerę
                map.animator().animateTo(800, boundingBox, Easing.Type.QUAD_INOUT)
            }
            true
        }
    }

    /**
     * Uses only enabled waypoints from settings. An empty list does nothing, a single waypoint is
     * centred with the current scale kept, and several are fitted with slightly smaller margins
     * than showAllCollars uses.
     */
    fun showAllWaypoints() {

        val settings = Settings.get()

        val points = settings.waypoints
                .filter { it.isEnabled }
                .map { GeoPoint(it.latLng.latitude, it.latLng.longitude) }

        when {
            points.isEmpty() -> {
            }
            points.size == 1 -> {
                moveToLocation(Coords(points.first()))
            }
            else -> {
                val boundingBox = BoundingBox(points).extendMargin(2.2f, 1.4f)
                Handler(Looper.getMainLooper()).post {
                    followLocation = LocationFollowMode.FREE
                    map.animator().animateTo(800, boundingBox, Easing.Type.QUAD_INOUT)
                }
            }
        }
    }

    /**
     * In azimuth-follow mode the position is set at once. Otherwise a 200 ms relative animation
     * runs: factor 1.0 keeps the scale, while 200000 / scale makes the final scale 200000.
     * Example: at scale 50000 the factor is 4.
     */
    fun moveToLocation(coords: Coords, preserveScale: Boolean = true) {
        if (followLocation.followAzimuth) {
            val mapPosition = map.mapPosition
            mapPosition.setPosition(coords.toGeoPoint())
            map.viewport().setMapPosition(mapPosition)
            map.updateMap()
        } else {
            map.animator().animateTo(200, coords.toGeoPoint(), if (preserveScale) 1.0 else 200000 / map.mapPosition.scale, true, Easing.Type.QUAD_INOUT)
        }
    }

    /**
     * Keeps the centre and zoom, and animates tilt, bearing and roll to zero over 500 ms.
     */
    fun resetView() {
        val position = map.mapPosition
        position.tilt = 0f
        position.bearing = 0f
        position.roll = 0f
        map.animator().animateTo(500, position, Easing.Type.QUAD_INOUT)
    }

    /**
     * Marks the map active and resumes the view and compass first, then handles any pending
     * reposition, reloads marker bitmaps and refreshes the updaters from current settings.
     */
    fun onResume() {
        isMapActive = true
        mapView.onResume()
        magneticCompassListener.start()

        // jesli reposition
        if (repositionWhenResumed) {
            repositionWhenResumed = false
            // Fits now and again after 1000 ms.
            showAllCollars()
            runDelayed(1000) {
                showAllCollars()
            }
        }

        // pozycje / domek

        if (locationUpdater.initialized) {
            // Reading locationUpdater creates it if needed; bitmaps are reloaded only if it
            // reports itself initialized.
            locationUpdater.reloadBitmaps()
        }

        // tresowanie

        recorderPathUpdater.checkSettingsUpdate(Recorder.instance(context).isRunning)
        // Track updaters are told whether the recorder and the player service are running.
        playerPathUpdater.checkSettingsUpdate(TrackPlayer.isServiceRunning)

        // warstwa obroży

        collarUpdater.checkSettingsUpdate()
        locationUpdater.checkSettingsUpdate()
    }

    fun onPause() {
        isMapActive = false
        mapView.onPause()
        magneticCompassListener.stop()
    }

    /**
     * Cycles FREE, FOLLOW_NORTH_UP, FOLLOW, FREE. While the track player service runs, FOLLOW is
     * skipped and NORTH_UP goes straight back to FREE.
     */
    fun changeLocationFollowMode() {
        followLocation = when (followLocation) {
            LocationFollowMode.FREE -> LocationFollowMode.FOLLOW_NORTH_UP
            LocationFollowMode.FOLLOW_NORTH_UP -> if (TrackPlayer.isServiceRunning) LocationFollowMode.FREE else LocationFollowMode.FOLLOW
            LocationFollowMode.FOLLOW -> LocationFollowMode.FREE
        }
    }

    fun setMapAzimuth(azimuth: Float) {
        // The map rotates opposite to the heading: azimuth 90 gives rotation -90.
        map.viewport().setRotation(-azimuth.toDouble())
    }

    /**
     * Only FOLLOW has followAzimuth, which switches zooms and moves to instant viewport updates.
     */
    enum class LocationFollowMode(val followLocation: Boolean = false, val followAzimuth: Boolean = false) {
        FREE,
        FOLLOW_NORTH_UP(true),
        FOLLOW(true, true);
    }

    /**
     * Detaches the old track layer and puts a new empty one in the same slot 10;
     * resetPlayerTrackLayer does the same for slot 11.
     */
    fun resetRecorderTrackLayer() {
        layers?.recorderTracksLayer?.onDetach()
        layers?.recorderTracksLayer = addToMap(VectorLayer(map), 10)
    }

    fun resetPlayerTrackLayer() {
        layers?.playerTracksLayer?.onDetach()
        layers?.playerTracksLayer = addToMap(VectorLayer(map), 11)
    }

    /**
     * Runs on the UI thread. It swaps the collar marker layer (slot 15) and the collar vector
     * layer (slot 6) for empty ones, then redraws.
     */
    fun resetCollarLayer() {
        runOnUiThread {
            layers?.collarsLayer?.onDetach()
            layers?.collarsLayer = addToMap(ItemizedLayer(map, ArrayList<MarkerInterface>(), this.createDefaultSymbol(), CollarMarkerUpdater.ClickListener(context)), 15)

            layers?.collarsVectorLayer?.onDetach()
            layers?.collarsVectorLayer = addToMap(VectorLayer(map), 6)

            map.updateMap()
        }
    }

    /**
     * Toggles marker info, then resends Bluetooth data and force-reloads waypoints so that markers
     * are rebuilt with the new setting. Returns the new visibility.
     */
    fun switchMarkerInfoView(): Boolean {
        collarUpdater.isMarkerInfoVisible = !collarUpdater.isMarkerInfoVisible
        BluetoothInputManager.resendAll()
        waypointsUpdater.reload(forceReload = true)
        return collarUpdater.isMarkerInfoVisible
    }

    /**
     * The condition that callWhen checks is isMapActive.
     */
    fun callWhenMapIsActive(function: (ready: Boolean) -> Unit) {
        return callWhen({ isMapActive }, 1000, 256, function)
    }

    /**
     * Captures the follow mode and the current map position for a later revertMapConfiguration.
     */
    fun saveMapConfiguration() {
        savedMapConfiguration = SavedMapConfiguration(
                followLocation,
                map.mapPosition
        )
    }

    /**
     * The follow mode is restored before the position is animated back, and the saved state is
     * cleared afterwards, so each save allows one revert.
     */
    fun revertMapConfiguration() {
        savedMapConfiguration?.let {
            followLocation = it.followLocation
            // Restoring the follow mode above can itself start a camera move through the setter
            // before this animation starts.
            map.animator().animateTo(it.mapPosition)
        }
        resetMapConfiguration()
    }

    /**
     * Drops the saved state without moving the camera.
     */
    fun resetMapConfiguration() {
        savedMapConfiguration = null
    }
}
