/*
 * Accumulates trip statistics per collar, keyed by uid, plus one entry under "location" for the
 * phone's own position. Each addState call passes the latest samples to their Stats, which add the
 * time elapsed and distance moved since the previous sample, plus speed figures. addPause clears
 * every lastUpdate so the length of a pause is not counted.
 */
package cz.rentalio.dogtrace.gps.recording.utils

import android.content.Context

import cz.rentalio.dogtrace.gps.bluetooth.data.models.Collar
import cz.rentalio.dogtrace.gps.location.model.Coords
import cz.rentalio.dogtrace.gps.location.model.LocationData

class StatsCounter(val context: Context) {

    val stats = HashMap<String, Stats>()

    fun addState(devices: ArrayList<Collar>, myLocation: LocationData) {
        devices.forEach {
            if (stats.containsKey(it.uid)) {
                stats[it.uid]?.add(it, context)
            } else {
                // A new key gets an empty Stats without this sample, so the next sample only
                // counts speed and sets the baseline for time and distance.
                stats[it.uid] = Stats(it.deviceId)
            }
        }

        if (stats.containsKey("location")) {
            if (myLocation.latLng != null) {
                stats["location"]?.add(myLocation)
            }
        } else {
            // The user's own location is tracked under a dedicated device id
            stats["location"] = Stats(-4)
        }
    }

    fun addPause() {
        for ((_, value) in stats) {
            value.lastUpdate = null
        }
    }

    operator fun get(key: Int): Stats? {
        // Searches values by deviceId rather than by map key, so the location entry answers to -4.
        return stats.values.firstOrNull { it.deviceId == key }
    }

    data class Stats(
        var deviceId: Int,
        var lastUpdate: Long? = null,
        var lastCoords: Coords? = null,

        var speedSum: Int = 0,
        var speedCount: Int = 0,
        var totalDistance: Float = 0f,
        var totalTime: Long = 0L,
        var maximumSpeed: Int = 0,
        var avarageSpeed: Int = 0,
        var standingTime: Long = 0L,
        var barkingTime: Long = 0L,
        var movementTime: Long = 0L
    ) {

        private fun now(): Long {
            return System.currentTimeMillis()
        }

        fun add(device: Collar, context: Context) {
            // Stale data adds nothing, but the baseline below is still reset to now, so time up to
            // a stale sample is never counted.
            if (!device.isDataOld(context)) {
                lastUpdate?.let {
                    // Each interval goes to either movementTime or standingTime, so together they
                    // equal totalTime; barkingTime overlaps them.
                    val time = now() - it
                    totalTime += time
                    if (device.isMoving) {
                        movementTime += time
                    } else {
                        standingTime += time
                    }
                    if (device.getBarking().isBarking) {
                        barkingTime += time
                    }
                }

                lastCoords?.let {
                    val distance = it.distanceTo(device.latLng)
                    // Implausible jumps are not counted
                    if (distance > 500 || device.speedKmh >= 144) {
                        totalDistance += 0
                    } else {
                        totalDistance += distance
                    }
                }

                if (maximumSpeed < device.speedKmh) {
                    maximumSpeed = device.speedKmh
                }

                // The average uses integer division: speeds 3 and 4 give speedSum 7, speedCount 2
                // and avarageSpeed 3.
                speedSum += device.speedKmh
                speedCount++

                avarageSpeed = speedSum / speedCount
            }

            lastUpdate = now()
            lastCoords = Coords(device.latLng)
        }

        /**
         * Unlike the collar overload, this one has no staleness check, jump filter or movement
         * split.
         */
        fun add(location: LocationData) {
            lastUpdate?.let {
                val time = now() - it
                totalTime += time
            }

            lastCoords?.let {
                val distance = it.distanceTo(location.latLng)
                totalDistance += distance
            }


            if (maximumSpeed < location.speedKmh) {
                maximumSpeed = location.speedKmh
            }

            speedSum += location.speedKmh
            speedCount++

            avarageSpeed = speedSum / speedCount

            lastUpdate = now()
            lastCoords = Coords(location.latLng)
        }
    }
}
