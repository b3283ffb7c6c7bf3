/*
 * Builds a complete KML document in the constructor and returns it from getString. Construction
 * first collects coordinates per device id from every time entry into map. It then writes one
 * Style per device, followed by a Folder holding one Placemark LineString per device. Both
 * createStyles and createLines walk map.entries, and the Style id device<key> ties each line to
 * its style. The builder b and map are filled once in init and only read afterwards.
 */
package cz.rentalio.dogtrace.gps.recording.io.exportimport.kml

import android.graphics.Color
import android.os.Build
import android.text.TextUtils

import com.google.android.gms.maps.model.LatLng

import cz.rentalio.dogtrace.gps.location.model.Coords
import cz.rentalio.dogtrace.gps.location.utils.LocationUtils
import cz.rentalio.dogtrace.gps.recording.models.entries.TimeEntry
import cz.rentalio.dogtrace.gps.recording.models.info.InfoFile
import cz.rentalio.dogtrace.gps.recording.utils.ListHashMap

class KmlLinesCreator(
        var info: InfoFile,
        var entries: ArrayList<TimeEntry>,
        var name: String
) : KmlCreator() {

    /**
     * Holds the finished document text; getString converts it to a String each time it is called.
     */
    private val b: StringBuilder = StringBuilder()
    private val map = ListHashMap<Int, Coords>()

    init {

        // Coordinates from all time entries are gathered under their deviceId, so each device
        // yields one line. This must finish before createStyles and createLines run, because both
        // iterate map.
        for (timeEntry in entries) {
            for (deviceEntry in timeEntry.devices) {
                map.add(deviceEntry.deviceId, deviceEntry.coordinates)
            }
        }

        b.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
        b.append("<kml xmlns=\"http://www.opengis.net/kml/2.2\" xmlns:gx=\"http://www.google.com/kml/ext/2.2\" xmlns:kml=\"http://www.opengis.net/kml/2.2\" xmlns:atom=\"http://www.w3.org/2005/Atom\">")
        b.append("<Document>")
        b.append("<name>").append(TextUtils.htmlEncode(name)).append("</name>")


        // Styles are written ahead of the Folder so that each Placemark's styleUrl #device<key>
        // points to a Style with id device<key> already present.
        createStyles(b)

        // add coordinates
        b.append("<Folder>")
        b.append("<name>").append(TextUtils.htmlEncode(name)).append("</name>")
        b.append("<open>1</open>")
        createLines(b)
        b.append("</Folder>")


        b.append("</Document>")
        b.append("</kml>")
    }

    override fun getString(): String {
        return b.toString()
    }

    private fun createLines(b: StringBuilder) {
        for (entry in map.entries) {

            // -4 is the hunter's own track
            val name = if (entry.key == -4) {
                info.hunterSettings.name
            } else {
                // An id with no entry in devicesConfig gives a null name here.
                val deviceConfig = info.devicesConfig[entry.key]
                deviceConfig?.name
            }

            b.append("<Placemark>")
            b.append("<name>")
            b.append(name?.let { TextUtils.htmlEncode(it) })
            b.append("</name>")

            // color id
            b.append("<styleUrl>")
            b.append("#device")
            b.append(entry.key)
            b.append("</styleUrl>")


            b.append("<LineString>")
            b.append("<tessellate>1</tessellate>")
            createCoordinates(b, entry.value)
            b.append("</LineString>")

            b.append("</Placemark>")
        }
    }

    private fun createCoordinates(b: StringBuilder, coords: ArrayList<Coords>) {
        b.append("<coordinates>")
        var previous: Coords? = null

        for (coordinates in coords) {
            // A repeat of the previous point is dropped; a later return to an earlier point is
            // kept.
            if (previous != null) {
                // The comparison is against the last written point, so the input A, A, B, A writes
                // A B A. A point skipped as invalid never becomes previous.
                if (previous.lat == coordinates.lat && previous.lng == coordinates.lng) {
                    continue
                }
            }

            val latLng = LatLng(coordinates.lat, coordinates.lng)
            if (LocationUtils.isCoordinatesInvalid(latLng)) {
                continue
            }

            // KML takes longitude first, then latitude, then altitude (always 0 here), with tuples
            // separated by spaces.
            b.append(coordinates.lng)
            b.append(",")
            b.append(coordinates.lat)
            b.append(",")
            b.append(0)
            b.append(" ")

            previous = coordinates
        }
        b.append("</coordinates>")
    }


    private fun createStyles(b: StringBuilder) {
        // color id
        for (entry in map.entries) {
            b.append("<Style id='device")
            b.append(entry.key)
            b.append("'>")

            b.append("<LineStyle>")

            // Color.valueOf(int) needs API 26; on older versions the LineStyle gets a width but no
            // color element.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val color = if (entry.key == -4) {
                    Color.valueOf(info.hunterSettings.color)
                } else {
                    val deviceConfig = info.devicesConfig[entry.key]
                    // A device with no config falls back to black.
                    Color.valueOf(deviceConfig?.color ?: Color.BLACK)
                }


                b.append("<color>")
                // KML colors are aabbggrr: an opaque ff alpha, then blue, green and red, the
                // reverse of Android's ARGB order.
                b.append("ff")
                b.append(colorToString(color.blue()))
                b.append(colorToString(color.green()))
                b.append(colorToString(color.red()))
                b.append("</color>")
            }

            b.append("<width>")
            // The hunter's track (-4) is drawn at width 2, and every device track at width 5.
            b.append(if (entry.key == -4) 2 else 5)
            b.append("</width>")


            b.append("</LineStyle>")
            b.append("</Style>")
        }
    }
}
