/*
 * Holds a mutable latitude and longitude pair in degrees. It can be built from a LatLng, a
 * GeoPoint or a LocationData and converted back to LatLng or GeoPoint. Distances are handed to
 * Android's Location. Degree, minute and second edits go through a nested Editor, which writes
 * each change straight back into its field.
 */
package cz.rentalio.dogtrace.gps.location.model

import android.location.Location

import com.google.android.gms.maps.model.LatLng

import org.oscim.core.GeoPoint

/**
 * Class for representing coordinates.
 * Supports Longitude/Latitude, GeoPoint and LatLng as main resources, but can be extended as needed.
 */
data class Coords(
    var lat: Double = 0.0,
    var lng: Double = 0.0
) {

    constructor(latLng: LatLng) : this(latLng.latitude, latLng.longitude)

    constructor(geoPoint: GeoPoint) : this(geoPoint.latitude, geoPoint.longitude)

    constructor(locationData: LocationData) : this(
        locationData.latLng.latitude,
        locationData.latLng.longitude
    )

    fun toLatLng() = LatLng(lat, lng)

    fun toGeoPoint() = GeoPoint(lat, lng)

    override fun toString(): String = "$lat $lng"

    /**
     * Vypočíta vzdialenosť medzi akutálnymi koordinátmi a danými koordinátmi - v metroch
     * @param to - koordináty, k ktorým sa vypočíta vzdialenosť
     * @return vzdialenosť v metroch
     */
    fun distanceTo(to: LatLng): Float {
        val from = Location("").apply {
            latitude = lat
            longitude = lng
        }

        val dropped = Location("").apply {
            latitude = to.latitude
            longitude = to.longitude
        }

        // Location.distanceTo returns the distance in metres.
        return from.distanceTo(dropped)
    }

    /**
     * The Editor starts from the current lat, and its callback writes every change back, so each
     * Editor call updates lat at once.
     */
    fun editLat(editor: Editor.() -> Unit) = editor(
        Editor(lat) {
            lat = it
        }
    )

    fun editLng(editor: Editor.() -> Unit) = editor(
        Editor(lng) {
            lng = it
        }
    )

    /**
     * Coordinates are compared with exact ==, matching hashCode, so values that differ by rounding
     * are not equal.
     */
    override fun equals(other: Any?) =
        if (other is Coords) {
            lat == other.lat && lng == other.lng
        } else {
            super.equals(other)
        }

    override fun hashCode() =
        lat.hashCode() * 31 + lng.hashCode()

    class Editor(private var coord: Double, val onUpdated: (Double) -> Unit) {

        private fun update() = onUpdated(coord)

        // Clearing sets the value to 0.0, then pushes it to the owner like any other edit.
        fun clear() {
            coord = 0.0
            update()
        }

        fun addDegrees(degrees: Double) {
            coord += degrees
            update()
        }

        fun addMinutes(minutes: Double) {
            // For example, addMinutes(30.0) adds 0.5 degrees and addSeconds(36.0) adds 0.01
            // degrees.
            coord += minutes / 60.0
            update()
        }

        fun addSeconds(seconds: Double) {
            coord += seconds / 3600.0
            update()
        }
    }

}
