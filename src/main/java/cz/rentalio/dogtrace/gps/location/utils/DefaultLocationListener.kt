/*
 * Supplies empty default bodies for all four LocationListener callbacks, so an implementation can
 * override only the events it cares about.
 */
package cz.rentalio.dogtrace.gps.location.utils

import android.location.Location
import android.location.LocationListener
import android.os.Bundle

interface DefaultLocationListener : LocationListener {
    override fun onLocationChanged(location: Location) {

    }

    override fun onProviderEnabled(s: String) {

    }

    override fun onProviderDisabled(s: String) {

    }

    override fun onStatusChanged(s: String, i: Int, bundle: Bundle) {

    }
}
