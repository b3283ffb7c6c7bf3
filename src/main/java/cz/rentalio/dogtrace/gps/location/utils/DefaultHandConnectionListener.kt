/*
 * Gives both ConnectionChange callbacks empty default bodies, so implementers override only the
 * one they need.
 */
package cz.rentalio.dogtrace.gps.location.utils

import cz.rentalio.dogtrace.gps.bluetooth.ConnectionManager

interface DefaultHandConnectionListener : ConnectionManager.ConnectionChange {
    override fun onConnectionChanged(connectionState: ConnectionManager.Status) {

    }

    override fun onBondingChanged(status: Int) {

    }
}
