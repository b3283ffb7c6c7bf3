/*
 * Factory functions that wrap a single lambda in an anonymous listener. The chosen callback is
 * forwarded to the lambda, and every other callback keeps its inherited empty body.
 */
package cz.rentalio.dogtrace.gps.location.utils

import android.location.Location

import cz.rentalio.dogtrace.gps.bluetooth.ConnectionManager

fun listenForLocation(onLocationChanged: (Location) -> Unit): DefaultLocationListener {
    return object : DefaultLocationListener {
        override fun onLocationChanged(location: Location) {
            onLocationChanged.invoke(location)
        }
    }
}

fun listenForConnectionChange(onConnectionChanged: (ConnectionManager.Status) -> Unit): DefaultHandConnectionListener {
    return object : DefaultHandConnectionListener {
        override fun onConnectionChanged(connectionState: ConnectionManager.Status) {
            onConnectionChanged.invoke(connectionState)
        }
    }
}
