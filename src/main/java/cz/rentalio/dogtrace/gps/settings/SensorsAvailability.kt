/*
 * Checks once whether the device has a default magnetic-field sensor and a default accelerometer,
 * and stores each answer in a static flag that stays false until check runs.
 */
package cz.rentalio.dogtrace.gps.settings

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager

object SensorsAvailability {

    @JvmStatic
    var magnetic: Boolean = false
    @JvmStatic
    var accelerometer: Boolean = false

    @JvmStatic
    fun check(context: Context) {
        val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        magnetic = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null
    }
}
