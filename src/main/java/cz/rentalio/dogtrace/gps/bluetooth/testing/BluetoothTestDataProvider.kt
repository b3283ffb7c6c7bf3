/*
 * Feeds fake collar positions into BluetoothInputManager on a fixed-rate timer. On each tick a
 * coroutine picks a random collar id and advances that id's stored Location by a bounded random
 * walk. It then builds a Collar from that Location and puts it into the manager. Ticks do nothing
 * while TrackPlayer's service runs.
 */
package cz.rentalio.dogtrace.gps.bluetooth.testing

import android.graphics.Color

import com.google.android.gms.maps.model.LatLng

import cz.rentalio.dogtrace.gps.bluetooth.data.BluetoothInputManager
import cz.rentalio.dogtrace.gps.bluetooth.data.models.Collar
import cz.rentalio.dogtrace.gps.recording.player.TrackPlayer
import cz.rentalio.dogtrace.gps.settings.Settings

import java.util.Timer
import java.util.TimerTask

import kotlin.math.max
import kotlin.math.min
import kotlin.random.Random

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class BluetoothTestDataProvider {

    private val locationUpdates = HashMap<Int, Location>()

    fun start() {
        // The period splits the rate across the collar count: a rate of 1000 and a size of 10 give
        // one tick every 100 ms, after a 1000 ms delay.
        Timer().scheduleAtFixedRate(
            TestDataTask(),
            1000,
            Settings.get().debug.bluetoothTestDataRate / Settings.get().debug.bluetoothTestDataSize
        )
    }

    private fun createCollar(r: Random, i: Int): Collar {
        val collar = Collar()

        fun random(maxValue: Int) = r.nextInt(maxValue)
        fun random(minValue: Int, maxValue: Int) = r.nextInt(minValue, maxValue)

        // The Location is kept per id, so each fake collar keeps moving from where it last was.
        val location = locationUpdates.getOrPut(i) { Location() }
        location.update(r)

        collar.latLng = LatLng(location.lat, location.lng)
        collar.setAccuracyOfGPS(random(30))
        collar.setBatteryStatus(2 + random(2))
        collar.setName("Test $i")
        collar.setElevation(random(100, 400))
        collar.id = i
        collar.color = Color.DKGRAY
        collar.deviceId = 4440000 + i
        return collar
    }

    inner class TestDataTask : TimerTask() {

        override fun run() {

            if (TrackPlayer.isServiceRunning) {
                // don't mess up test player with dummy data from Testing module
                return
            }

            // Building and publishing the collar happens on a coroutine, so the timer thread
            // returns at once.
            GlobalScope.launch(Dispatchers.Default) {

                val r = Random(System.nanoTime())

                // The upper bound is exclusive, so ids run from 1 to size minus one; with a size
                // of 1 the range is empty and nextInt throws.
                val id = r.nextInt(1, Settings.get().debug.bluetoothTestDataSize)
                // Coroutines from different ticks may run at the same time and share the HashMap
                // and its Location objects, so access is serialised.
                val collar = synchronized(locationUpdates) { createCollar(r, id) }

                // About one tick in 256 empties the collar list before the new collar is put.
                if (r.nextInt(256) == 0) {
                    BluetoothInputManager.clearCollars()
                }

                BluetoothInputManager.put(collar, false)
            }
        }
    }

    data class Location(
        var lat: Double = 48.855,
        var lng: Double = 16.046,
        var latMove: Double = 0.0,
        var lngMove: Double = 0.0,
    ) {

        fun update(r: Random) {
            latMove += r.nextDouble(-0.0001, 0.0001)
            lngMove += r.nextDouble(-0.0001, 0.0001)
            // The step per update is held to ±0.001 degrees; drift of ±0.0001 per tick lets it
            // change speed smoothly, like a velocity.
            latMove = max(min(latMove, 0.001), -0.001)
            lngMove = max(min(lngMove, 0.001), -0.001)
            lat += latMove
            lng += lngMove
        }
    }
}
