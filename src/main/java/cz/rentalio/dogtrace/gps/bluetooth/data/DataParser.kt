/*
 * Turns raw Bluetooth packet bytes into Collar and Hand models by reading fields at fixed byte
 * offsets through DataParserHelper conversions. parseCollar decodes the two packet parts of one
 * collar slot and registers the result with DevicesManager. parseHand decodes one handset packet
 * and also writes global Settings flags. Coordinates arrive as integers scaled by ten million.
 * Debug settings can add a random-walk offset to positions or replace location, state and barking
 * with random values.
 */
package cz.rentalio.dogtrace.gps.bluetooth.data

import android.content.Context
import cz.rentalio.dogtrace.gps.bluetooth.data.models.Collar
import cz.rentalio.dogtrace.gps.bluetooth.data.models.Hand
import cz.rentalio.dogtrace.gps.bluetooth.device_manager.DevicesManager
import cz.rentalio.dogtrace.gps.location.utils.LocationUtils
import cz.rentalio.dogtrace.gps.settings.Settings
import kotlin.random.Random

/**
 * Nástroj na zpracování dat z bluetooth
 * Z dat vytváří jednotlivá zařízení
 */
object DataParser {

	/**
	 * Built once when the object is initialised, so turning the simulate-moving setting on or off
	 * later has no effect on it.
	 */
	private val movingSimulation = if (Settings.get().debug.isSimulateMoving) DebugMovingSimulation() else null

	/**
	 * Random walk: each updateValues nudges the per-axis step by up to ±0.000005 and adds the step
	 * to the offset. A nudge that would push the step outside ±0.00005 is dropped, so 0.000049 +
	 * 0.000004 keeps the step at 0.000049.
	 */
	class DebugMovingSimulation {

		var xOffset: Double = 0.0
		var yOffset: Double = 0.0

		private var xUpdate: Double = 0.0
		private var yUpdate: Double = 0.0

		private fun setXUpdate(value: Double) {
			if (value <= 0.00005 && value >= -0.00005) {
				xUpdate = value
			}
		}

		private fun setYUpdate(value: Double) {
			if (value <= 0.00005 && value >= -0.00005) {
				yUpdate = value
			}
		}

		fun updateValues() {
			setXUpdate(xUpdate + Random.nextDouble(-0.000005, 0.000005))
			setYUpdate(yUpdate + Random.nextDouble(-0.000005, 0.000005))

			xOffset += xUpdate
			yOffset += yUpdate
		}
	}

	/**
	 * Zpracování paketu, co má poskytnout informace s obojku
	 */
	fun parseCollar(context: Context, position: Int, firstPart: ByteArray, secondPart: ByteArray, init: Boolean): Collar {
		val collar = Collar()

		// The offsets advance once per parsed collar packet; parseHand only reads the current
		// values.
		movingSimulation?.updateValues()

		// - Je pořadové číslo obojku
		collar.id = position + 1

		// One coin flip serves both coordinates, so with the invalid-location debug setting on,
		// latitude and longitude both become 0.0 or neither does.
		val invalid = Random.nextBoolean()

		collar.latitude = debugApplyInvalidLocation(parseCoords(int32At(firstPart, 0x0000)) + (movingSimulation?.xOffset ?: 0.0), invalid).toString()
		collar.longitude = debugApplyInvalidLocation(parseCoords(int32At(firstPart, 0x0004)) + (movingSimulation?.yOffset ?: 0.0), invalid).toString()
		collar.elevation = int16At(firstPart, 0x0008).toString()

		collar.speed = int16At(firstPart, 0x000A)
		collar.setAccuracyOfGPS(int16At(firstPart, 0x000C))

		val dId = int32At(secondPart, 0x0000)

		// A zero id in the packet becomes Int.MAX_VALUE minus the slot, which gives each empty
		// slot a distinct id; slot 2 gets 2147483645.
		collar.deviceId = if (dId == 0) Int.MAX_VALUE - position else dId

		collar.signalStrength = int8At(secondPart, 0x0004)

		// Offset 6 is a flag byte. Status is "moving" when bit 0 is set and null otherwise, unless
		// the random-state debug setting overrides it.
		var byte8bit = secondPart.copyOfRange(0x0006, 0x0007).first()
		collar.status = debugApplyRandomState(if (bitAt(byte8bit, 0) == 1) "moving" else null)
		collar.boarHunting = bitAt(byte8bit, 1)

		// Offset 7 packs battery and update into one byte, and convertBytes8To2Int splits it into
		// two values.
		val batteryAndUpdate: IntArray = DataParserHelper.convertBytes8To2Int(byteArrayOf(int8At(secondPart, 0x0007).toByte()))
		collar.setBatteryStatus(batteryAndUpdate[0])
		collar.update = batteryAndUpdate[1]
		collar.setBarking(debugApplyRandomBarking(int8At(secondPart, 0x0008)))
		collar.rawAgeOfData = int8At(secondPart, 0x0009)

		// Shock and LED values reach the collar settings only on the init packet; later packets
		// leave those settings untouched.
		if (init) {
			collar.getSettings(context).dcontrol.setActualShock(int8At(secondPart, 0x000B))
		}

		val ledAndBeeper: IntArray = DataParserHelper.convertBytes8To2Int(byteArrayOf(int8At(secondPart, 0x000C).toByte()))

		if (init) {
			collar.getSettings(context).dcontrol.setActualLED(ledAndBeeper[0] == 1)
		}

		collar.beeperMode = ledAndBeeper[1]

		// Citlivost a zpoždění pohybu
		try {
			// A failed read of offset 13, such as on a packet shorter than 14 bytes, is swallowed
			// and leaves moveSens and moveDelay unchanged. Both halves are stored minus one.
			val thirdPart: IntArray = DataParserHelper.convertBytes8To2Int(byteArrayOf(int8At(secondPart, 0x000D).toByte()))
			collar.moveSens = thirdPart[0] - 1
			collar.moveDelay = thirdPart[1] - 1
		} catch (e: Exception) {
		}

		// Offsets 14 and 15 are read only from packets of 16 bytes or more; shorter packets leave
		// the hunt and volume fields unset.
		if (secondPart.size >= 16) {
			val fourthPart = DataParserHelper.convertBytes8To2Int(byteArrayOf(int8At(secondPart, 0x000E).toByte()))
			collar.huntRadius = fourthPart[0] - 1
			collar.huntTime = fourthPart[1] - 1

			val fifthPart = DataParserHelper.convertBytes8To2Int(byteArrayOf(int8At(secondPart, 0x000F).toByte()))
			collar.volume1 = fifthPart[0]
			collar.volume2 = fifthPart[1]
		}

		// Runs on every parse and maps the slot id to the device id, including the substitute id
		// for empty slots.
		DevicesManager.instance(context).initDevice(collar.id, collar.deviceId)

		return collar
	}

	/**
	 * Zpracování paketu, co obsahuje informace o ruční stanici
	 */
	fun parseHand(context: Context, data: ByteArray): Hand {
		val hand = Hand()

		val fakeLocation = Settings.get().debug.isFakeLocation

		hand.version = int8At(data, 0x0000)
		hand.setBattery(int8At(data, 0x0001))
		// The first argument reads offset 6 and gets xOffset, while the second reads offset 2 and
		// gets yOffset. With fake location on, the fixed values replace the packet coordinates but
		// the simulation offsets still apply.
		hand.location = LocationUtils.toLocation(
			(if (fakeLocation) 48.856 else parseCoords(int32At(data, 0x0006))) + (movingSimulation?.xOffset ?: 0.0),
			(if (fakeLocation) 16.048 else parseCoords(int32At(data, 0x0002))) + (movingSimulation?.yOffset ?: 0.0)
		)
		hand.elevation = int16At(data, 0x000A)
		// Accuracy is forced to 0 while the moving simulation exists.
		hand.setAccuracyOfGPS(if (movingSimulation == null) int16At(data, 0x000C) else 0)
		hand.bearing = int16At(data, 0x000E)
		hand.volume = int8At(data, 0x0012)

		// The flag byte at offset 19 exists only in packets of 20 bytes or more. Its bit at
		// position 8 set means disabled, and it also sets the global location-communication flag.
		if (data.size >= 20) {
			val byte8bit = data.copyOfRange(0x0013, 0x0014).first()

			Settings.get().enabled = bitAt(byte8bit, 8) != 1
			hand.setChannel(context, bitAt(byte8bit, 7))

			Settings.get().hunter.setLocationComunication(bitAt(byte8bit, 3) == 1)

			if (fakeLocation || data.size >= 22) {
				// Integer division truncates, so raw 123 gives speed 12; fake location always
				// reports 256.
				hand.setSpeed(if (fakeLocation) 256 else (int16At(data, 0x0014) / 10))
			}
		}

		return hand
	}

	//region POMOCNÉ FUNKCE

	/**
	 * Získá z daného bajtu hodnotu bitu na pozici.
	 *
	 * @param byte kde bude hledaný bit hledán
	 * @param position pozice bitu
	 *
	 * @return 1 nebo 0 podle hodnoty daného bitu
	 */
	private fun bitAt(byte: Byte, position: Int): Int {
		return DataParserHelper.getBitAt(byte, position)
	}

	private inline fun byteAt(bytes: ByteArray, position: Int, result: (byte: Byte) -> Unit) {
		result(bytes.copyOfRange(position, position + 1).first())
	}

	/**
	 * Each reader copies 1, 2 or 4 bytes at position for DataParserHelper. A slice past the array
	 * end throws IndexOutOfBoundsException, and only the offset-13 read catches it.
	 */
	private fun int8At(bytes: ByteArray, position: Int): Int {
		return DataParserHelper.convertBytes8ToInt(bytes.copyOfRange(position, position + 1))
	}

	private fun int16At(bytes: ByteArray, position: Int): Int {
		return DataParserHelper.convertBytes16ToInt(bytes.copyOfRange(position, position + 2))
	}

	private fun int32At(bytes: ByteArray, position: Int): Int {
		return DataParserHelper.convertBytes32ToInt(bytes.copyOfRange(position, position + 4))
	}

	private inline fun split(byte: Int, result: (data: IntArray) -> Unit) {
		result(DataParserHelper.convertBytes8To2Int(byteArrayOf(byte.toByte())))
	}

	/**
	 * Each debug wrapper substitutes its replacement only while its setting is on; otherwise the
	 * parsed value passes through.
	 */
	private fun debugApplyInvalidLocation(value: Double, random: Boolean): Double {
		return if (Settings.get().debug.isRandomCollarLocationInvalid) {
			return if (random) 0.0 else value
		} else {
			value
		}
	}

	private fun debugApplyRandomState(value: String?): String? {
		return if (Settings.get().debug.isRandomCollarState) {
			return if (Random.nextBoolean()) "moving" else "stopped"
		} else {
			value
		}
	}

	private fun debugApplyRandomBarking(value: Int): Int {
		return if (Settings.get().debug.isRandomCollarBarking) {
			// Gives a random barking value from 0 to 59.
			return Random.nextInt(60)
		} else {
			value
		}
	}

	/**
	 * For example, 501234567 becomes 50.1234567 and -7400000 becomes -0.74.
	 */
	private fun parseCoords(value: Int): Double = value.toDouble() / 10_000_000

	//endregion
}
