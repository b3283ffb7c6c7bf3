package cz.rentalio.dogtrace.gps.recording.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import cz.rentalio.dogtrace.gps.Constants
import cz.rentalio.dogtrace.gps.bluetooth.ConnectionManager

/**
 * Receives the actions of the app's notifications: the Bluetooth service notification's
 * Disconnect stops the service.
 */
class NotificationCommandBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == Constants.Broadcasts.STOP_BLUETOOTH_SERVICE) {
            ConnectionManager.stopIfRunning(context)
        }
    }
}
