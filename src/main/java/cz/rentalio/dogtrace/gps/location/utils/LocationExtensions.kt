/*
 * Converts an Android Location into a Maps LatLng for map use.
 */
package cz.rentalio.dogtrace.gps.location.utils

import android.location.Location

import com.google.android.gms.maps.model.LatLng

inline val Location.latLng get() = LatLng(latitude, longitude)
