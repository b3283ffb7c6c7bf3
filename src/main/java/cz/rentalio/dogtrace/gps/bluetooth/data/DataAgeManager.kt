/*
 * Stores an age per device that update() sets, getTime() reads (0 for unknown ids), and a
 * background timer increments for every entry once per second.
 */
package cz.rentalio.dogtrace.gps.bluetooth.data

import java.util.Timer
import java.util.TimerTask

class DataAgeManager {

	private val data = HashMap<Int, Int>()

	private val timer = Timer("DataAgeTimer").apply {
		scheduleAtFixedRate(object : TimerTask() {
			override fun run() {
				// Locks the manager itself, the same monitor used by the @Synchronized methods, so
				// increments never interleave with update or getTime.
				synchronized(this@DataAgeManager) {
					for ((deviceId, age) in data) {
						data[deviceId] = age + 1
					}
				}
			}
		}, 1000, 1000)
	}

	@Synchronized
	fun update(deviceId: Int, age: Int) {
		data[deviceId] = age
	}

	@Synchronized
	fun getTime(deviceId: Int): Int {
		return data[deviceId] ?: 0
	}
}
