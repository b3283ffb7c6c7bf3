/*
 * Turns a record's timed entries into one GPX string, built once in the constructor. Entries are
 * first regrouped by device id, each point keeping the timestamp of its entry, and then each group
 * becomes one track named from the info file. Changing info, entries or name after construction
 * does not rebuild string.
 */
package cz.rentalio.dogtrace.gps.recording.io.exportimport.gpx

import android.text.TextUtils
import cz.rentalio.dogtrace.gps.location.utils.LocationUtils
import cz.rentalio.dogtrace.gps.recording.models.entries.Entry
import cz.rentalio.dogtrace.gps.recording.models.entries.TimeEntry
import cz.rentalio.dogtrace.gps.recording.models.info.InfoFile
import cz.rentalio.dogtrace.gps.recording.utils.ListHashMap
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * GPX 1.1 document of a record: one track per device, its points in entry order with elevation
 * and UTC time. Points with invalid coordinates are left out.
 */
class GpxLinesCreator(
    var info: InfoFile,
    var entries: ArrayList<TimeEntry>,
    var name: String
) {

    /**
     * The literal Z is correct only because the next line forces UTC; a timestamp of 0 formats as
     * 1970-01-01T00:00:00Z.
     */
    private val time = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    val string: String

    init {
        // Within one device, points keep the order of the entries list.
        val map = ListHashMap<Int, Pair<Long, Entry>>()
        for (timeEntry in entries) {
            for (deviceEntry in timeEntry.devices) {
                map.add(deviceEntry.deviceId, timeEntry.timestamp to deviceEntry)
            }
        }

        val b = StringBuilder()
        b.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
        b.append("<gpx version=\"1.1\" creator=\"Dogtrace GPS\" xmlns=\"http://www.topografix.com/GPX/1/1\">")
        // Only the names are HTML-escaped, so an & or < in them cannot break the XML; coordinates
        // and elevation are appended as they are.
        b.append("<metadata><name>").append(TextUtils.htmlEncode(name)).append("</name></metadata>")

        for ((deviceId, points) in map) {
            // -4 is the hunter's own track
            val deviceName = if (deviceId == -4) info.hunterSettings.name else info.devicesConfig[deviceId]?.name
            // A device missing from devicesConfig is named by its id, e.g. device 7 gives
            // <name>7</name>.
            b.append("<trk><name>").append(TextUtils.htmlEncode(deviceName ?: deviceId.toString())).append("</name><trkseg>")
            for ((timestamp, entry) in points) {
                // A skipped point leaves no gap, and a device whose points are all invalid still
                // gets an empty trkseg.
                if (LocationUtils.isCoordinatesInvalid(entry.coordinates.toLatLng())) continue
                b.append("<trkpt lat=\"").append(entry.coordinates.lat)
                    .append("\" lon=\"").append(entry.coordinates.lng).append("\">")
                b.append("<ele>").append(entry.altitude).append("</ele>")
                // Date takes milliseconds since the epoch, so the timestamp is read in those
                // units.
                b.append("<time>").append(time.format(Date(timestamp))).append("</time>")
                b.append("</trkpt>")
            }
            b.append("</trkseg></trk>")
        }

        b.append("</gpx>")
        string = b.toString()
    }
}
