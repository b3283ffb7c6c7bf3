/*
 * Shows tracks of a played-back recording on the player tracks layer. It accepts only collars that
 * have GPS and valid coordinates and are not hidden in the player. The full history comes from
 * TrackPlayer, with hidden devices filtered out.
 */
package cz.rentalio.dogtrace.gps.map.updaters.lines

import cz.rentalio.dogtrace.gps.bluetooth.data.models.Collar
import cz.rentalio.dogtrace.gps.location.utils.LocationUtils
import cz.rentalio.dogtrace.gps.map.MapController
import cz.rentalio.dogtrace.gps.recording.player.TrackPlayer

class PlayerPathUpdater(
    override val mapController: MapController
) : AbstractPathUpdater(mapController, { mapController.layers?.playerTracksLayer }) {

    override fun isPointValid(device: Collar?) =
         (device != null && !device.isWithoutGps
                && !LocationUtils.isCoordinatesInvalid(device.latLng)
                && !TrackPlayer.isHidden(device.deviceId)
                )

    override fun resetLayer() = mapController.resetPlayerTrackLayer()

    // The filtered copy is rebuilt on every read.
    override val allPaths: HashMap<Collar, ArrayList<PathData>>
        get() = TrackPlayer.getAllPaths(mapController.context).filter {
            !TrackPlayer.isHidden(it.key.deviceId)
        }.toMap(hashMapOf())
}
