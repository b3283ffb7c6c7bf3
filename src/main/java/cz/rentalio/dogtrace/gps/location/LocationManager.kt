/*
 * Picks between two location sources, the phone's Android location service and a HAND source whose
 * connection state comes from the bluetooth ConnectionManager, and sends accepted fixes to
 * listeners, the map and the recorder. Every fix from either source goes through onNewLocation,
 * which remembers it as that source's latest fix but publishes it only when it comes from
 * actualProvider and has valid coordinates. checkProvidersAndAccuracy weighs the hand fix's
 * accuracy and age and the connection state against Android availability, then calls setProvider,
 * which starts or stops Android updates. All state lives in this singleton object, and init must
 * run first so the Android listener exists when a provider change registers it.
 */
package cz.rentalio.dogtrace.gps.location

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Criteria
import android.location.Location
import android.location.LocationManager as AndroidLocationManager
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng

import cz.rentalio.dogtrace.gps.bluetooth.ConnectionManager
import cz.rentalio.dogtrace.gps.bluetooth.data.models.Collar
import cz.rentalio.dogtrace.gps.location.model.LocationData
import cz.rentalio.dogtrace.gps.location.utils.DefaultLocationListener
import cz.rentalio.dogtrace.gps.location.utils.listenForConnectionChange
import cz.rentalio.dogtrace.gps.location.utils.listenForLocation
import cz.rentalio.dogtrace.gps.location.utils.LocationUtils
import cz.rentalio.dogtrace.gps.map.MapController
import cz.rentalio.dogtrace.gps.recording.player.TrackPlayer
import cz.rentalio.dogtrace.gps.recording.recorder.Recorder
import cz.rentalio.dogtrace.gps.settings.Settings

import java.util.Calendar
import java.util.Date
import java.util.Timer
import java.util.TimerTask

import kotlin.jvm.JvmStatic

/**
 * Lint's missing-permission warning is silenced for the whole object; requests are guarded at
 * runtime by getLocationManager or ifLocationPermissionsEnabled.
 */
@SuppressLint("MissingPermission")
object LocationManager {

    /**
     * Filled lazily by getLocationManager and reused afterwards.
     */
    private var locationManager: AndroidLocationManager? = null

    /**
     * One shared instance that every published fix overwrites, so listeners receive the same
     * object each time.
     */
    private val appLocation: LocationData = LocationData()
    val lastLocationData: LocationData get() = appLocation
    /**
     * Assigning this directly skips onProviderChanged, so Android updates are neither started nor
     * stopped; setProvider does both.
     */
    var actualProvider: Provider = Provider.ANDROID

    /**
     * Latest raw fix per source, stored before the provider and validity filters in onNewLocation,
     * and read by the provider checks.
     */
    internal var lastAndroidLocation: Location? = null
    internal var lastHandLocation: Location? = null

    val lastLocation get() = appLocation.location

    private val listeners = mutableListOf<LocationListener>()

    private var timer: ProviderCheckTimer? = null
    internal var androidLocationListener:AndroidLocationListener? = null

    fun init(context: Context) {

        // The first check runs after 1 s, then every 60 s; the Timer's own thread posts each
        // check to the main looper.
        timer = ProviderCheckTimer {
            Handler(Looper.getMainLooper()).post {
                checkProvidersAndAccuracy(context)
            }
        }
        // Created before onProviderChanged so the ANDROID branch has a listener to register.
        androidLocationListener = AndroidLocationListener(context)
        onProviderChanged(context)

        // A connection change is checked at once and again 4 s later; Handler() binds to the
        // looper of the thread running this callback.
        ConnectionManager.listeners += listenForConnectionChange { state ->
            log("Hand connection changed: ${state.isConnected}")
            checkProvidersAndAccuracy(context)
            Handler().postDelayed({
                checkProvidersAndAccuracy(context)
            }, 4000L)
        }

        checkProvidersAndAccuracy(context)
        // Seeds a first Android fix so the app has a position before the 250 ms updates start.
        initFirstAndroidLocation(context)
    }

    /**
     * Re-runs onProviderChanged even when the provider is unchanged.
     */
    internal fun setProvider(context: Context,provider: Provider){
        actualProvider = provider
        onProviderChanged(context)
    }

    //Location service
    internal fun getLocationManager(context: Context): AndroidLocationManager? {
        // Without fine-location permission this returns null, and every `?.` caller silently skips
        // its request.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) return null

        if (locationManager == null) {
            locationManager = context.getSystemService(Context.LOCATION_SERVICE) as AndroidLocationManager
        }
        return locationManager!!
    }

    /**
     * Makes two requests, the fused client's cached last fix and one fresh single update, and both
     * enter onNewLocation as ANDROID.
     */
    private fun initFirstAndroidLocation(context: Context){
        ifLocationPermissionsEnabled(context) {
            fun getAndroidLocation() {
                LocationServices.getFusedLocationProviderClient(context).lastLocation.addOnCompleteListener { t ->
                    t.result?.let {
                        onNewLocation(context, it, Provider.ANDROID)
                    }
                }
            }


            fun requestUpdate() {
                getLocationManager(context)?.requestSingleUpdate(Utils.defaultAndroidCriteria, listenForLocation { location ->
                    onNewLocation(context, location, Provider.ANDROID)
                }, Looper.getMainLooper())
            }

            getAndroidLocation()
            requestUpdate()
        }
    }

    private fun onProviderChanged(context: Context){
        log("Provider changed: " + actualProvider)
        when (actualProvider) {
            Provider.ANDROID -> {
                ifLocationPermissionsEnabled(context) {
                    androidLocationListener?.let {
                        // Updates arrive every 250 ms with no minimum distance, on the main
                        // looper.
                        getLocationManager(context)?.requestLocationUpdates(250L, 0.0f, Utils.defaultAndroidCriteria, it, Looper.getMainLooper())
                    }
                }
            }
            // Stops Android updates, so lastAndroidLocation no longer changes while HAND is
            // active.
            Provider.HAND -> androidLocationListener?.let { getLocationManager(context)?.removeUpdates(it) }
        }
    }

    internal fun checkProvidersAndAccuracy(context: Context) {
            log("Provider check: start")
            val settings = Settings.get()

            // A debug fake-location setting forces HAND and skips every check below.
            if(settings.debug.isFakeLocation) {
                setProvider(context,Provider.HAND)
                log("Provider check: enabled debug settings isAlwaysLocationFromHand")
                return
            }

            // True when the hand fix is more than one minute older than the device clock; with no
            // hand fix it counts as fresh.
            fun handLocationOld(): Boolean {
                return lastHandLocation?.let {
                    Date(it.time).before(Calendar.getInstance().apply {
                        add(Calendar.MINUTE, -1)
                    }.time)
                } ?: false
            }

            fun handDisconnected(): Boolean {
                return !ConnectionManager.status.isConnected
            }

            // A missing hand fix counts as poor because it becomes Float.MAX_VALUE.
            fun handAccuracyPoor(): Boolean {
                return (lastHandLocation?.accuracy ?: Float.MAX_VALUE) > 30f
            }

            // The gap between this 20 m threshold and the 30 m one above is deliberate: a
            // connected, fresh hand fix at 25 m keeps whichever provider is current.
            fun handAccurate(): Boolean {
                return (lastHandLocation?.accuracy ?: Float.MAX_VALUE) < 20f && !handDisconnected()
            }

            // Android has never produced a fix, while a connected hand source has one.
            fun isClientInvisible(): Boolean {
            return (lastAndroidLocation == null && lastHandLocation != null && !handDisconnected())
            }


        val result = when (actualProvider) {
            Provider.ANDROID -> when {
                isClientInvisible() -> {
                    setProvider(context,Provider.HAND)
                    "Android location unavailable and hand is ok"
                }
                // Switches to HAND whenever the hand fix is under 20 m and connected, whatever
                // Android's accuracy is.
                handAccurate() -> {
                    setProvider(context,Provider.HAND)
                    "Hand location inaccurate"
                }
                else -> "Android provider is ok"
            }

            // The order of these cases decides the outcome: a disconnected hand switches to
            // Android even if its last fix was accurate.
            Provider.HAND -> when {
                handDisconnected() -> {
                    setProvider(context,Provider.ANDROID)
                    "Hand disconnected"
                }
                handLocationOld() -> {
                    setProvider(context,Provider.ANDROID)
                    "Hand location old"
                }
                handAccuracyPoor() -> {
                    // A poor but fresh hand fix does not switch directly; a fresh Android fix must
                    // prove at least as accurate first.
                    checkAndroidLocation(context)
                    "Provider check: hand location inaccurate"
                }
                else -> "Hand provider is ok"
            }
        }

            log("Provider check: "+result)
    }

    private fun checkAndroidLocation(context: Context) {
        log("Request Android location")
        // The fix from this request is only compared; it is neither stored in lastAndroidLocation
        // nor published.
        getLocationManager(context)?.requestSingleUpdate(
            Utils.defaultAndroidCriteria,
            listenForLocation {
                val handAccuracy = lastHandLocation?.accuracy ?: Float.MAX_VALUE
                // Ties switch to Android, and so does a missing hand fix. Example: hand 45 m
                // against Android 8 m switches.
                val result = if (handAccuracy >= it.accuracy) {
                    setProvider(context,Provider.ANDROID)
                    "switch to Android"
                } else {
                    "Android is inaccurate"
                }
                log("Request Android location: result: $result")
            },
            Looper.getMainLooper()
        )
    }

    fun onNewLocation(context: Context, newLocation: Location, type: Provider) {

            log("AVAILABLE location: ${newLocation.latitude} ${newLocation.longitude} from $type (actual: $actualProvider)")

            when(type){
                Provider.ANDROID -> lastAndroidLocation = newLocation
                Provider.HAND -> lastHandLocation = newLocation
            }

            // Fixes from the inactive source stop here, after being stored above.
            if(type != actualProvider) return
            if (with(Utils) { newLocation.isInvalid() }) return

            appLocation.location = newLocation
            appLocation.setAccuracyOfGPS(newLocation.accuracy.toInt())
            appLocation.setSpeedMpS(newLocation.speed)
            // Bearing is updated only when speedKmhPrecise reaches 3.6; slower fixes keep the
            // previous bearing.
            if (appLocation.speedKmhPrecise >= 3.6) appLocation.bearing = newLocation.bearing.toInt()
            appLocation.elevation = newLocation.altitude.toInt()
            sendLocation(context)
    }


    fun addListener(listener: LocationListener) {
        // Duplicates are detected by equals, so a listener registered twice is still called once.
        if (listeners.contains(listener)) return
        listeners += listener
    }

    /**
     * Returns whether the listener was present.
     */
    fun removeListener(listener: LocationListener) = listeners.remove(listener)

    //Send last location to listeners
    private fun sendLocation(context: Context) {
            log("SEND location: ${lastLocation?.latitude} ${lastLocation?.longitude} from $actualProvider)")
            listeners.forEach { it.onHunterLocationUpdated(appLocation) }
            // The map's position marker is left alone while a track is being played back.
            if (!TrackPlayer.isServiceRunning) MapController.instance?.locationUpdater?.updateLocation(appLocation)
            Recorder.instance(context).also {
                it.notifyNewState()

                // While recording, each published fix also adds a hunter point, using the hunter's
                // color and name from the settings, to the map's recorder path.
                if (it.isRunning) {
                    val collar = Collar()
                    collar.latLng = appLocation.latLng
                    collar.deviceId = -4
                    collar.color = Settings.get().hunter.color
                    collar.setName(Settings.get().hunter.name)
                    MapController.instance?.recorderPathUpdater?.addPoint(collar)
                }
            }
    }

    /**
     * Receives the 250 ms Android updates registered in onProviderChanged.
     */
    class AndroidLocationListener(val context: Context) : DefaultLocationListener {

        override fun onLocationChanged(location: Location) {
            onNewLocation(context, location, Provider.ANDROID)
        }

        override fun onProviderDisabled(provider: String) {
            log("Android provider disabled")
            lastAndroidLocation?.accuracy = Float.MAX_VALUE
            // Switches to HAND even when the hand source is disconnected; the next check then
            // falls back to ANDROID through handDisconnected.
            setProvider(context,Provider.HAND)
        }

        override fun onProviderEnabled(provider: String) {
            log("Android provider enabled")
            // Checks now and again after 4 s, the same pattern as the connection hook in init.
            checkProvidersAndAccuracy(context)
            Handler().postDelayed({
                checkProvidersAndAccuracy(context)
            }, 4000L)
        }
    }

    private fun ifLocationPermissionsEnabled(context: Context, block: () -> Unit) {
        // Requires both fine and coarse permission, while getLocationManager checks only fine.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
        ) block()
    }

    internal object Utils {
        /**
         * Every Android request uses these criteria, which ask for a fine-accuracy provider that
         * reports speed and bearing.
         */
        val defaultAndroidCriteria = Criteria().apply {
            accuracy = Criteria.ACCURACY_FINE
            isSpeedRequired = true
            isBearingRequired = true
        }
        fun Location.isInvalid(): Boolean = LocationUtils.isCoordinatesInvalid(LocationUtils.toLatLng(this))
    }

    enum class Provider{
        ANDROID, HAND
    }

    /**
     * Scheduling begins in the constructor; after destroy the Timer cannot be rescheduled, so a
     * new instance is needed.
     */
    class ProviderCheckTimer(private val onUpdate: () -> Unit) {

        private val timer = Timer("ProviderCheckTimer")

        init {
            timer.scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    onUpdate()
                }
            }, 1L * 1000L, 60L * 1000L)
        }

        fun destroy() {
            this.timer.cancel()
        }
    }

    /**
     * Stops only the periodic check; Android updates and the connection listener stay registered.
     */
    fun destroy() = timer?.destroy()

    internal fun log(log: String) = Log.d("LocationManager", log)

    @JvmStatic
    val bearing: Float get() = lastLocation?.bearing ?: 0f

    @JvmStatic
    fun isLocationEnabled(context: Context): Boolean {
        if (ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_DENIED
        ) return false
        return (context.getSystemService(Context.LOCATION_SERVICE) as AndroidLocationManager).isProviderEnabled(AndroidLocationManager.GPS_PROVIDER)

    }

    @JvmStatic
    fun distanceOf(location: LatLng): Float = try {
        Location("").also {
            it.latitude = location.latitude
            it.longitude = location.longitude
        }.distanceTo(lastLocation)
    } catch (e: Exception) {
        e.printStackTrace()
        Float.MAX_VALUE
    }

    /**
     * Called from sendLocation with the shared LocationData on each published fix.
     */
    interface LocationListener {
        fun onHunterLocationUpdated(locationData: LocationData)
    }


}
