/*
 * Holds one recorded point of a tracked device: position, motion, bark, battery, signal and an
 * optional snapshot of track statistics. An entry is built in one of two ways. One takes the live
 * state of a Collar. The other takes a single index from a V1RecordModel.Feature, whose per-point
 * values are stored in parallel lists. Both secondary constructors delegate to the primary one, so
 * isBarking is always derived the same way.
 */
package cz.rentalio.dogtrace.gps.recording.models.entries

import android.content.Context
import cz.rentalio.dogtrace.gps.bluetooth.data.models.Collar
import cz.rentalio.dogtrace.gps.bluetooth.data.models.statuses.BarkStatus
import cz.rentalio.dogtrace.gps.location.model.Coords
import cz.rentalio.dogtrace.gps.recording.backwardcomptibility.v1.V1RecordModel
import cz.rentalio.dogtrace.gps.recording.utils.StatsCounter

data class Entry (
    /**
     * Latitude and longitude
     */
    val coordinates: Coords,
    /**
     * Id of used device
     */
    val deviceId: Int,
    /**
     * Position of the device
     */
    val position: Int,
    /**
     * Type of entry
     */
    val type: String,
    /**
     * If true, the device is moving
     */
    val isMoving: Boolean,
    /**
     * Actual speed
     */
    val speed: Int,
    /**
     * Actual elevation
     */
    val altitude: Int,
    /**
     * Raw bark status
     */
    val bark: Int,
    /**
     * Positional accuracy in meters
     */
    val accuracy: Int,
    /**
     * Actual status of battery
     */
    val battery: Int,
    /**
     * Actual strength of signal
     */
    val signal: Int,
    /**
     * If true, the device data is old
     */
    val oldData: Boolean,
    /**
     * Actual angle of device
     */
    val bearing: Double,
    /**
     * Statistics of track
     */
    val stats: StatsCounter.Stats? = null,
) {
    /**
     * Computed once from bark at construction; being outside the primary constructor, it is left
     * out of equals, hashCode and toString, though copy() still recomputes it.
     */
    val isBarking: Boolean = BarkStatus.get(bark).isBarking()

    /**
     * Latitude and longitude are widened to Double, a missing bearing becomes 0.0, and stats is
     * stored as a copy rather than the caller's object; context is used only to decide oldData.
     */
    constructor(device: Collar, stats: StatsCounter.Stats?, context: Context) : this(
        coordinates = Coords(device.latitude.toDouble(), device.longitude.toDouble()),
        deviceId = device.deviceId,
        position = device.id,
        type = device.type,
        isMoving = device.isMoving,
        speed = device.speed,
        altitude = device.elevation.toInt(),
        bark = device.barkingRaw,
        accuracy = device.positionAccuracyInMeters,
        battery= device.batteryStatusId,
        signal = device.signalStrength,
        oldData = device.isDataOld(context),
        bearing = device.bearing ?: 0.0,
        stats = stats?.copy(),
    )

    /**
     * Coordinate pairs are read as [longitude, latitude], so [14.42, 50.08] at index yields
     * Coords(50.08, 14.42); absent values fall back to 0, "dog", or false, isMoving is true only
     * when state is 0, oldData only when it is 1, and every index of one feature gets identical
     * stats.
     */
    constructor(device: V1RecordModel.Feature, index: Int) : this(
        coordinates = Coords(
            device.geometry?.coordinates?.getOrNull(index)?.get(1) ?: 0.0,
            device.geometry?.coordinates?.getOrNull(index)?.get(0) ?: 0.0,
        ),
        deviceId = device.properties?.deviceId ?: 0,
        position = device.properties?.id ?: 0,
        type = device.properties?.type ?: "dog",
        isMoving = device.properties?.state?.getOrNull(index) == 0,
        speed = device.properties?.speed?.getOrNull(index) ?: 0,
        altitude = device.properties?.elevation?.getOrNull(index) ?: 0,
        bark = device.properties?.bark?.getOrNull(index) ?: 0,
        accuracy = device.properties?.accuracy?.getOrNull(index) ?: 0,
        battery= device.properties?.battery?.getOrNull(index) ?: 0,
        signal = device.properties?.signal?.getOrNull(index) ?: 0,
        oldData = device.properties?.oldData?.getOrNull(index) == 1,
        bearing = 0.0,
        stats = StatsCounter.Stats(
            deviceId = device.properties?.deviceId ?: 0,
            totalDistance = device.properties?.stats?.totalDisatnce?.toFloat() ?: 0f,
            totalTime = device.properties?.stats?.realTotalTime?.toLong() ?: 0L,
            maximumSpeed = device.properties?.stats?.maxSpeed ?: 0,
            avarageSpeed = device.properties?.stats?.averageSpeed ?: 0,
            standingTime = device.properties?.stats?.timeStopped?.toLong() ?: 0L,
            barkingTime = device.properties?.stats?.timeBarking?.toLong() ?: 0L,
            movementTime = device.properties?.stats?.timeMoving?.toLong() ?: 0L,
        ),
    )
}
