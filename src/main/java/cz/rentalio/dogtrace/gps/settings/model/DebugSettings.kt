/*
 * Holds mutable debug switches and tuning values with their defaults. Every switch starts off
 * except isPipLog, which starts on from Android 12 (API S) upward. RecorderLogging reads
 * isLogRecord through the settings' debug part.
 */
package cz.rentalio.dogtrace.gps.settings.model

import android.os.Build

data class DebugSettings(

    var isMarkersBackground: Boolean = false,
    var isSimulateMoving: Boolean = false,
    var isLog: Boolean = false,
    var isLogExtended: Boolean = false,
    var isLogRecord: Boolean = false,
    var isCollarDeviceIdName: Boolean = false,
    var isRandomCollarState: Boolean = false,
    var isRandomCollarBarking: Boolean = false,
    var isRandomCollarLocationInvalid: Boolean = false,
    var isPipLog: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S,
    var logSize: Int = 200,
    var logSizePip: Int = 64,
    var isFakeLocation: Boolean = false,
    var bluetoothTestDataRate: Long = 800L,
    var bluetoothTestDataSize: Int = 4,
    var bluetoothTestDataEnabled: Boolean = false,
)
