/*
 * Keeps a sync state for each device in a concurrent map keyed by deviceId. A state is set for one
 * device, or for every collar that BluetoothInputManager lists, and each change is logged.
 */
package cz.rentalio.dogtrace.gps.bluetooth.dcontrol

import android.util.Log
import java.util.concurrent.ConcurrentHashMap

import cz.rentalio.dogtrace.gps.bluetooth.data.BluetoothInputManager

object SettingsSyncKt {

    private val states = ConcurrentHashMap<Int, SyncState>()

    @JvmStatic
    fun newState(deviceId: Int, state: SyncState) {
        states[deviceId] = state
        Log.d("SyncState", "$deviceId: $state")
    }

    @JvmStatic
    fun newStateForAll(state: SyncState) {
        BluetoothInputManager.getCollarsList().forEach {
            states[it.deviceId] = state
            Log.d("SyncState", "${it.deviceId}: $state")
        }
    }

    /**
     * A device with no stored entry reads as SYNCED_UI_UPDATED, so a missing entry counts as fully
     * synced.
     */
    @JvmStatic
    fun getState(deviceId: Int) = states[deviceId] ?: SyncState.SYNCED_UI_UPDATED

    enum class SyncState {
        SYNCED_UI_UPDATED,
        SYNCED,
        APPLYING_SETTINGS,
        WAITING_FOR_RESPONSE
    }
}
