/*
 * Draws tracks of the live recording on the recorder tracks layer, taking the full history from
 * the Recorder's stored lines.
 */
package cz.rentalio.dogtrace.gps.map.updaters.lines

import cz.rentalio.dogtrace.gps.bluetooth.data.models.Collar
import cz.rentalio.dogtrace.gps.location.utils.LocationUtils
import cz.rentalio.dogtrace.gps.map.MapController
import cz.rentalio.dogtrace.gps.recording.player.TrackPlayer
import cz.rentalio.dogtrace.gps.recording.recorder.Recorder

class RecorderPathUpdater(
    override val mapController: MapController
) : AbstractPathUpdater(mapController, { mapController.layers?.recorderTracksLayer }) {

    override fun isPointValid(device: Collar?): Boolean {
        return when {
            // No recorder points are drawn while playback is enabled.
            TrackPlayer.isEnabled -> false
            device == null -> false
            device.isHidden(mapController.context) -> false
            device.isWithoutGps -> false
            LocationUtils.isCoordinatesInvalid(device.latLng) -> false
            // While recording is paused, every active line is archived without its last point, so
            // the track after resuming does not join across the pause; the point itself is
            // rejected.
            Recorder.instance(mapController.context).isPaused -> {
                activeLines.values.forEach {
                    it.archiveLine(device.isBarking, false)
                }
                false
            }
            else -> true
        }
    }

    override fun resetLayer() = mapController.resetRecorderTrackLayer()

    override val allPaths
        get() = Recorder.instance(mapController.context).allLines
}
