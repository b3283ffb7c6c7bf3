/*
 * Supplies empty implementations of four BluetoothDataUpdate callbacks, so a subclass overrides
 * only the events it needs; each parameter may arrive as null.
 */
package cz.rentalio.dogtrace.gps.map.utils

import cz.rentalio.dogtrace.gps.bluetooth.data.models.Collar
import cz.rentalio.dogtrace.gps.bluetooth.data.models.Hand
import cz.rentalio.dogtrace.gps.bluetooth.events.BluetoothDataUpdate

open class SimpleBluetoothDataUpdate : BluetoothDataUpdate {
    override fun onCollarUpdated(collar: Collar?) {}
    override fun onHandUpdated(hand: Hand?) {}
    override fun onCollarsUpdated(allAnimals: ArrayList<Collar>?) {}
    override fun onCollarsCleared() {}
}
