/*
 * Singleton that takes parsed collar and handheld data from Bluetooth and sends it on to the map,
 * recorder, alert manager and registered listeners. put(PendingData) parses the raw bytes, drops
 * unusable records and records that arrive mid-sync, applies the stored color and name, then hands
 * the collar to put(Collar). put(Collar) derives the bearing, updates data age, map layers, alerts
 * and listeners, and restarts a per-device re-notify timer. putHand parses handheld data, stores
 * the channel in settings and passes valid coordinates to LocationManager. init must run before
 * anything else, because context is lateinit and the lazy collaborators read it.
 */
package cz.rentalio.dogtrace.gps.bluetooth.data

import android.annotation.SuppressLint
import android.content.Context
import cz.rentalio.dogtrace.gps.CoroutineTimer
import cz.rentalio.dogtrace.gps.alerts.AlertManager
import cz.rentalio.dogtrace.gps.bluetooth.BluetoohDeviceManager
import cz.rentalio.dogtrace.gps.bluetooth.data.models.Collar
import cz.rentalio.dogtrace.gps.bluetooth.data.models.Hand
import cz.rentalio.dogtrace.gps.bluetooth.data.models.RecordedHand
import cz.rentalio.dogtrace.gps.bluetooth.data.models.utils.AnimalUtils
import cz.rentalio.dogtrace.gps.bluetooth.dcontrol.SettingsSyncKt.SyncState
import cz.rentalio.dogtrace.gps.bluetooth.dcontrol.SettingsSyncKt.getState
import cz.rentalio.dogtrace.gps.bluetooth.dcontrol.SettingsSyncKt.newState
import cz.rentalio.dogtrace.gps.bluetooth.events.BluetoothDataUpdate
import cz.rentalio.dogtrace.gps.bluetooth.testing.BluetoothTestDataProvider
import cz.rentalio.dogtrace.gps.location.LocationManager
import cz.rentalio.dogtrace.gps.location.utils.LocationUtils
import cz.rentalio.dogtrace.gps.map.MapController
import cz.rentalio.dogtrace.gps.recording.player.TrackPlayer
import cz.rentalio.dogtrace.gps.recording.recorder.Recorder
import cz.rentalio.dogtrace.gps.settings.Settings
import kotlin.jvm.JvmStatic

@SuppressLint("MissingPermission")
object BluetoothInputManager {

    /**
     * Set only by init; the lazy properties below and most methods read it, so touching them first
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var context: Context

    private val alertManager: AlertManager by lazy {
        AlertManager(context)
    }

    private val dataManager: DataAgeManager by lazy {
        return@lazy BluetoohDeviceManager.instance(context).ageOfDataManager
    }

    private val recorder: Recorder by lazy {
        Recorder.instance(context)
    }

    private val delayedCallback: DelayedCallback by lazy {
        DelayedCallback(100)
    }

    /**
     * Keyed by collar.id, while deviceId lookups scan the values linearly through getByDeviceId.
     */
    private val collars: HashMap<Int, Collar> = HashMap()
    /**
     * Snapshot filled by cacheCollars, restored by applyFromCache and emptied by onNewConnection.
     */
    private var cachedCollars = HashMap<Int, Collar>()

    // A location at exactly 0.0 / 0.0 counts as not set
    @JvmStatic
    var simulatedLocation: RecordedHand? = null
    get() {
        // Example: a null location makes both sides 0.0, so the getter returns null.
        if ((field?.location?.latitude ?: 0.0) == 0.0
            && (field?.location?.longitude ?: 0.0) == 0.0) return null
        return field
    }

    @JvmStatic
    fun init(context: Context) {
        this.context = context
        val settings = Settings.get()
        if (settings.debug.bluetoothTestDataEnabled) {
            BluetoothTestDataProvider().start()
        }
    }

    @JvmStatic
    fun stop() {
    }

    @JvmStatic
    fun put(characteristicsData: CharacteristicsManager.PendingData) {
        // An id of -1 is skipped before parsing; characteristics at index 0 and 1 must be
        // ByteArray, or the cast throws ClassCastException.
        if (characteristicsData.id == -1) return
        val collar = DataParser.parseCollar(
            context,
            characteristicsData.id,
            characteristicsData.characteristics[0] as ByteArray,
            characteristicsData.characteristics[1] as ByteArray,
            characteristicsData.isInit
        )

        // Updates for a device in APPLYING_SETTINGS are dropped, as are parsed collars with
        // deviceId -1.
        if (getState(collar.deviceId) == SyncState.APPLYING_SETTINGS) return
        if (collar.deviceId == -1) return

        val settings = Settings.get().getDeviceSettings(context, collar.deviceId)
        // The stored per-device color and name replace the parsed values before the collar goes to
        // put(Collar).
        collar.apply {
            color = settings.color
            setName(settings.name)
            put(this)
        }
    }

    @JvmStatic
    fun putHand(value: ByteArray) {
        // Hand listeners fire right after parsing and again after the location reaches
        // LocationManager; the second call is skipped when the coordinates are invalid.
        hand = DataParser.parseHand(context, value)
        callHandListeners()

        Settings.handVersion = hand.version
        // A channel of 1 maps to "B" and any other value to "A"; only collars whose data is not
        // old are updated, and the settings for id -4 are always updated.
        for (collar in getCollarsList()) {
            if (collar.isDataOld(context).not()) {
                Settings.get().getDeviceSettings(context, collar.deviceId).lastChannel =
                    if (hand.channel == 1) "B" else "A"
            }
        }
        val settings = Settings.get().getDeviceSettings(context, -4)
        settings.lastChannel = if (hand.channel == 1) "B" else "A"

        val deviceSettings = Settings.get()
        deviceSettings.debug.isLogExtended

        // The timestamp is the moment of reception on the phone, not a time reported by the
        // handheld.
        hand.location.apply {
            accuracy = hand.positionAccuracyInMeters.toFloat()
            time = System.currentTimeMillis()
            altitude = hand.elevation.toDouble()
            speed = hand.speed
        }

        if (LocationUtils.isCoordinatesInvalid(LocationUtils.toLatLng(hand.location))) {
            // Invalid coordinates are marked with Float.MAX_VALUE accuracy and are never forwarded
            // to LocationManager.
            hand.location.accuracy = Float.MAX_VALUE
            return
        }

        LocationManager.onNewLocation( context,
                        hand.location,
                        LocationManager.Provider.HAND)
        callHandListeners()
    }

    @JvmStatic
    fun resendAll() {
        for (collar in getCollarsList()) put(collar, true)
    }

    fun put(collar: Collar, appRequest: Boolean = false) {
        // Any update from a device in WAITING_FOR_RESPONSE marks its settings sync as SYNCED.
        if (getState(collar.deviceId) == SyncState.WAITING_FOR_RESPONSE) {
            newState(collar.deviceId, SyncState.SYNCED) }

        // Elvis binds tighter than <, so with no player info the version counts as 0 and the
        // bearing is computed here.
        if (!TrackPlayer.isEnabled || TrackPlayer.info?.version ?: 0 < 7) {
            // Bearing is derived from the previous position of the same device
            getByDeviceId(collars, collar.deviceId)?.also { oldCollar ->
                collar.bearing = if (oldCollar.latLng != collar.latLng)
                    // If the position is unchanged, the old bearing is kept; if the old collar has
                    // no latLng, the bearing becomes null.
                    oldCollar.latLng?.let { from ->
                        LocationUtils.toLocation(from).bearingTo(LocationUtils.toLocation(collar.latLng)).toDouble()
                    }
                else oldCollar.bearing
            }
        }

        // resendAll passes appRequest true, so re-sent collars do not refresh their data age.
        if (!appRequest) dataManager.update(collar.deviceId, collar.rawAgeOfData)
        log(collar)
        MapController.instance?.let {
            it.collarUpdater.updateCollar(collar)
            // The recorded path gets points only while the recorder runs and no track is playing.
            if (Recorder.instance(it.context).isRunning) {
                if (!TrackPlayer.isEnabled) {
                    it.recorderPathUpdater.addPoint(collar) }
            }
        }

        // Stored only after the bearing step, so the lookup above still saw the previous collar.
        collars[collar.id] = collar
        recorder.notifyNewState()
        alertManager.update( getCollarsList() )

        listeners.forEach { l -> l.onCollarUpdated(collar) }

        // The old timer is cancelled before the new one is made, so re-notification counts from
        // the latest update only.
        try {
            timers[collar.deviceId]?.cancel()
            timers.remove(collar.deviceId)
            timers[collar.deviceId] = createTimer(collar)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Per-collar listeners were called directly above; the whole-list notification goes
        // through delayedCallback instead.
        delayedCallback.call {
            callCollarsListeners()
        }
    }

    private fun callHandListeners() {
        listeners.forEach { l -> l.onHandUpdated(hand) }
    }

    internal fun callCollarsListeners() {
        try {
            listeners.forEach { l ->
                l.onCollarsUpdated(getCollarsList()) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onCollarsCleared() {
        listeners.forEach { l -> l.onCollarsCleared() }
    }

    fun put(collars: List<Collar>, location: RecordedHand) {
        // Each collar goes through put(Collar) with appRequest false; simulatedLocation is set
        // only after all of them.
        collars.forEach { c -> put(c) }
        simulatedLocation = location
    }

    @JvmStatic
    fun containsX20(): Boolean {
        for (collar in getCollarsList()) {
            // The scan runs in id order and skips hunter entries.
            if (collar.type == "hunter") continue
            // Stale collars are skipped; the first remaining match returns true.
            if (collar.isDataOld(context)) continue
            if (collar.startIdWith(90, 89)) return true
        }
        return false
    }

    @JvmStatic
    fun getCollarsList(): ArrayList<Collar> {
        // A copy, so callers can change it without touching the map.
        return ArrayList(collars.values).apply {
            if (size > 1) sortBy { it.id }
        }
    }

    @JvmStatic
    fun getCollarsList(typeFilter: String): ArrayList<Collar> {
        // Filtering after sorting keeps the id order.
        return ArrayList(collars.values.sortedBy { it.id }.filter { it.type == typeFilter })
    }

    @JvmStatic
    fun getEnabledCollarsList(context: Context): ArrayList<Collar> {
        // Hidden animals are removed first, so getPositionOf indexes this filtered, sorted list.
        return AnimalUtils.deleteHiddenAnimals(ArrayList(collars.values), context).apply {
            if (size > 1) sortBy { it.id }
        }
    }

    @JvmStatic
    fun getCollar(deviceId: Int): Collar? {
        return getByDeviceId(collars, deviceId)
    }

    @JvmStatic
    fun getCollarAt(position: Int): Collar? {
        // position is used as a map key (collar.id), not as an index into a sorted list; an absent
        // key yields null.
        return collars[position]
    }

    fun getPositionOf(context: Context, deviceId: Int): Int? {
        return getEnabledCollarsList(context)
            .indexOfFirst { c -> c.deviceId == deviceId }
            .let       { i -> if (i < 0) return null else return i }
    }

    @JvmStatic
    fun getFirstAvailable(): Collar? {
        getCollarsList().forEach { c ->
            if (c.isHidden(context).not()) {
                return c
            }
        }
        return null
    }

    @JvmStatic
    fun containsId(deviceId: Int): Boolean {
        return getByDeviceId(collars, deviceId) != null
    }

    private fun getByDeviceId(map: HashMap<Int, Collar>, deviceId: Int): Collar? {
        return map.values.firstOrNull { it.deviceId == deviceId }
    }

    fun ArrayList<Collar>.filterForDControl(): List<Collar> {
        // Duplicates by deviceId are removed, keeping the first seen, before the filter drops
        // hidden, hunter, waypoint and without-DControl entries.
        val distinct = ArrayList<Collar>()
        val map      = HashSet<Int>()
        for (collar in this)
            if (map.add(collar.deviceId)) distinct.add(collar)
        return distinct.filter { c -> c.isHidden(context).not()
            && c.type != "hunter"
            && c.type != "waypoint"
            && c.isWithoutDControl().not()
        }
    }

    fun clearCollars() {
        collars.clear()
        onCollarsCleared()
    }

    fun cacheCollars() {
        cachedCollars.clear()
        // Listeners get onCollarsCleared even though the live map keeps its entries; the snapshot
        // holds the same Collar instances.
        onCollarsCleared()
        cachedCollars.putAll(collars)
    }

    fun applyFromCache() {
        // clearCollars also fires onCollarsCleared before the restored collars are announced one
        // by one.
        clearCollars()
        collars.putAll(cachedCollars)
        for (entry in collars.entries) {
            entry.value.also {
                listeners.forEach { l ->
                    l.onCollarUpdated(it)
                }
            }
        }
        callCollarsListeners()
    }

    @JvmStatic
    var hand: Hand = Hand()

    @JvmStatic
    var listeners = ArrayList<BluetoothDataUpdate>()

    private val timers: HashMap<Int, CoroutineTimer> = hashMapOf()

    // Re-notifies listeners about the collar every 5 s until a new update replaces the timer
    private fun createTimer(collar: Collar): CoroutineTimer {
        // Inside the callback a new timer replaces this one, so the same Collar instance is
        // re-announced repeatedly until put(Collar) or onNewConnection changes the timers.
        return CoroutineTimer(5000L).apply {
            run {
                try {
                    listeners.forEach { l ->
                        l.onCollarUpdated(collar) }

                    timers[collar.deviceId] = createTimer(collar)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun onNewConnection() {
        // Resets collars, hand, cache and the map collar layer, then notifies listeners with an
        // empty list.
        collars.clear()
        hand = Hand()

        onCollarsCleared()
        cachedCollars.clear()
        MapController.instance?.resetCollarLayer()
        callCollarsListeners()
    }

    /**
     * Returns immediately, so put(Collar) logs nothing.
     */
    private fun log(collar: Collar) {
        return
    }
}
