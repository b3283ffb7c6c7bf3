/*
 * Works out a compass heading in degrees and feeds it to the map. After start() registers
 * accelerometer and magnetic sensors at game rate, each event smooths the matching vector and
 * derives the azimuth from the rotation matrix. Only accelerometer events publish the result. When
 * settings take the heading from location, the last GPS bearing is used instead. onNewAzimuth
 * forwards only changes of the rounded value to the location updater, map rotation and
 * onAzimuthChanged, and stop() unregisters.
 */
package cz.rentalio.dogtrace.gps.mainui

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import cz.rentalio.dogtrace.gps.location.LocationManager
import cz.rentalio.dogtrace.gps.map.MapController
import cz.rentalio.dogtrace.gps.settings.Settings
import kotlin.math.roundToInt

class MagneticCompassListener(val mapController: MapController) : SensorEventListener {
    /**
     * Last heading in degrees; starts at 0.
     */
    var azimuth = 0f

    /**
     * Told after each change of the rounded azimuth; the compass screen redraws on it.
     */
    var onAzimuthChanged: (() -> Unit)? = null
    private val sensorManager = mapController.context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    /**
     * Smoothed vectors kept across events. Both start at zero, so getRotationMatrix can return
     * false until readings build up.
     */
    private val mGravity = FloatArray(3)
    private val mGeomagnetic = FloatArray(3)

    override fun onSensorChanged(event: SensorEvent) {
        val data = Settings.get()
        if (data.compass.isAzimuthFromLocation(mapController.context)) {
            // The map rotates from the bearing only at 3.6 km/h (1 m/s) or faster. Below that,
            // only the updater and listeners receive it.
            azimuth = LocationManager.lastLocation?.bearing ?: 0f
            onNewAzimuth(
                azimuth = azimuth,
                rotateMap = LocationManager.lastLocationData.speedKmhPrecise >= 3.6
            )
            return
        }

        synchronized(this) {
            // Exponential smoothing in which each reading counts 3%. For example, a stored 0 and a
            // reading of 10 give 0.97*0 + 0.03*10 = 0.3.
            val alpha = 0.97f
            if (event.sensor.type == Sensor.TYPE_MAGNETIC_FIELD) {
                mGeomagnetic[0] = alpha * mGeomagnetic[0] + (1 - alpha) * event.values[0]
                mGeomagnetic[1] = alpha * mGeomagnetic[1] + (1 - alpha) * event.values[1]
                mGeomagnetic[2] = alpha * mGeomagnetic[2] + (1 - alpha) * event.values[2]
            }
            if (event.sensor.type == Sensor.TYPE_ACCELEROMETER) {
                mGravity[0] = alpha * mGravity[0] + (1 - alpha) * event.values[0]
                mGravity[1] = alpha * mGravity[1] + (1 - alpha) * event.values[1]
                mGravity[2] = alpha * mGravity[2] + (1 - alpha) * event.values[2]
            }
            val R = FloatArray(9)
            val I = FloatArray(9)
            val success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic)
            if (success) {
                val orientation = FloatArray(3)
                SensorManager.getOrientation(R, orientation)
                azimuth = Math.toDegrees(orientation[0].toDouble()).toFloat()
                // getOrientation returns radians in [-π, π], and this shifts the degrees into [0,
                // 360), so -90 becomes 270.
                azimuth = (azimuth + 360) % 360
            }

            // Magnetic events only update the filter and azimuth; publishing happens once per
            // accelerometer event.
            if (event.sensor.type == Sensor.TYPE_ACCELEROMETER) {
                onNewAzimuth(azimuth)
            }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
        // not in use
    }

    fun start() {
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME)
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_GAME)
    }

    fun stop() {
        sensorManager.unregisterListener(this)
    }

    private var lastUpdatedAzimuth = 0

    private fun onNewAzimuth(azimuth: Float, rotateMap: Boolean = true) {
        // update only when the rounded azimuth changes
        if (lastUpdatedAzimuth == azimuth.roundToInt()) return
        lastUpdatedAzimuth = azimuth.roundToInt()

        mapController.locationUpdater.azimuth = azimuth
        // The location updater always gets the value. The map turns only when the follow mode
        // tracks azimuth and the caller allows rotation.
        if (mapController.followLocation.followAzimuth && rotateMap) {
            mapController.setMapAzimuth(azimuth)
        }
        onAzimuthChanged?.invoke()
    }

    /**
     * Re-sends the stored azimuth, still through the rounded-change check, so nothing happens if
     * that value was already sent.
     */
    fun update() {
        onNewAzimuth(azimuth)
    }
}
