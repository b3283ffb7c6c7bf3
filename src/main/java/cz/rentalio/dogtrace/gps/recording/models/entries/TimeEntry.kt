/*
 * Models one recorded moment, a timestamp plus either per-device readings or a single TimeEvent,
 * and converts it to and from a delimited text line. createDataString writes the timestamp with
 * EntryStringBuilder, then either five field groups per device or only the event. createFromString
 * reads the line back by splitting on "|". It treats the first part as the timestamp, parts
 * starting with "@" as an event and the rest as devices. The group order written in
 * createDataString must match the "group,field" keys that parseDeviceString reads, so changing one
 * side means changing the other.
 */
package cz.rentalio.dogtrace.gps.recording.models.entries

import cz.rentalio.dogtrace.gps.location.model.Coords
import cz.rentalio.dogtrace.gps.recording.utils.EntryStringBuilder
import cz.rentalio.dogtrace.gps.recording.utils.StatsCounter

data class TimeEntry(
    var timestamp: Long = 0L,
    var devices: DeviceList = DeviceList(),
    var event: TimeEvent? = null
) {

    companion object {

        /**
         * Builds keys as "group,field": ";" separates groups and "," separates fields, so
         * "5,1,T;50.1,14.4" gives "0,0"=5, "0,1"=1, "0,2"=T, "1,0"=50.1. The groups follow
         * createDataString. A missing field or unparsable number returns null.
         */
        private fun parseDeviceString(data: String): Entry? {

            // Every field is stored under its position, and fields beyond those read below are
            // ignored.
            val d = HashMap<String, String>()

            data.split(";").forEachIndexed { i, s1 ->
                s1.split(",").forEachIndexed { i2, s2 ->
                    d["$i,$i2"] = s2
                }
            }

            // A missing key makes !! throw, and a bad number throws NumberFormatException; both
            // land in the catch, so one bad field drops the whole device.
            try {

                // Stats is always built here, so a device written with null stats comes back with
                // all-zero stats, not null.
                return Entry(

                    coordinates = Coords(d["1,0"]!!.toDouble(), d["1,1"]!!.toDouble()),
                    deviceId = d["0,0"]!!.toInt(),

                    position = d["0,1"]!!.toInt(),
                    type = d["0,2"]!!,
                    isMoving = d["2,0"]!!.toBoolean(),
                    speed = d["2,1"]!!.toInt(),
                    altitude = d["2,2"]!!.toInt(),
                    bark = d["2,3"]!!.toInt(),
                    accuracy = d["3,0"]!!.toInt(),
                    battery = d["3,1"]!!.toInt(),
                    signal = d["3,2"]!!.toInt(),
                    oldData = d["3,3"]!!.toBoolean(),
                    bearing = d["3,4"]!!.toDouble(),

                    stats = StatsCounter.Stats(
                        deviceId = d["0,0"]!!.toInt(),

                        totalTime = d["4,0"]!!.toLong(),
                        barkingTime = d["4,1"]!!.toLong(),
                        standingTime = d["4,2"]!!.toLong(),
                        movementTime = d["4,3"]!!.toLong(),

                        maximumSpeed = d["4,4"]!!.toInt(),
                        avarageSpeed = d["4,5"]!!.toInt(),
                        totalDistance = d["4,6"]!!.toFloat()
                    )
                )

            } catch (e: Exception) {
                // malformed device data is skipped
            }

            return null
        }

        /**
         * Devices that fail to parse are dropped silently, so the result can hold fewer devices
         * than were written.
         */
        fun createFromString(data: String): TimeEntry {

            val entry = TimeEntry()

            data.split("|").forEachIndexed { i, part ->

                when {

                    // A non-numeric timestamp such as "abc" becomes -1 instead of failing the
                    // whole line.
                    i == 0 -> entry.timestamp = try {
                        part.toLong()
                    } catch (e: Exception) {
                        null
                    } ?: -1L

                    part[0] == '@' -> {
                        // Only the name before the first ";" is used, so "@PAUSED;x" gives PAUSED;
                        // valueOf throws IllegalArgumentException for an unknown name, and nothing
                        // here catches it.
                        val event = part.replace("@", "").split(";")

                        entry.event = TimeEvent.valueOf(event[0])
                    }

                    else -> {
                        // Each remaining part is one device, added in the order it appears.
                        parseDeviceString(part)?.let { entry.devices.add(it) }
                    }
                }

            }

            return entry
        }


    }

    fun createDataString(): String {

        val builder = EntryStringBuilder()

        builder.index(timestamp)

        when {

            event == null -> {

                // Each device gets exactly five add calls, which parseDeviceString reads back as
                // groups 0 to 4.
                devices.forEach { device ->

                    builder.newDevice()

                    builder.add(device.deviceId, device.position, device.type)
                    builder.add(device.coordinates.lat, device.coordinates.lng)
                    builder.add(device.isMoving, device.speed, device.altitude, device.bark)
                    builder.add(
                        device.accuracy,
                        device.battery,
                        device.signal,
                        device.oldData,
                        device.bearing
                    )

                    if (device.stats == null) {
                        // Seven zeros keep group 4 the same length as real stats, so parsing still
                        // finds keys 4,0 to 4,6.
                        builder.add(0, 0, 0, 0, 0, 0, 0)
                    } else {
                        builder.add(
                            device.stats.totalTime,
                            device.stats.barkingTime,
                            device.stats.standingTime,
                            device.stats.movementTime,
                            device.stats.maximumSpeed,
                            device.stats.avarageSpeed,
                            device.stats.totalDistance
                        )
                    }

                }

            }

            // With an event set, no devices are written, so a round trip yields an event entry
            // with an empty device list.
            event != null -> builder.addEvent(event!!)
        }

        return builder.finish()
    }

}
