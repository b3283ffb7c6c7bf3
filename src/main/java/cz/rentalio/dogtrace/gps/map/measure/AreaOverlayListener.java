/*
 * Exposes a measurement's points, live position, enabled state, mode and distance text to the code
 * that redraws it.
 */
package cz.rentalio.dogtrace.gps.map.measure;

import cz.rentalio.dogtrace.gps.location.model.Coords;

import java.util.ArrayList;

public interface AreaOverlayListener {

    ArrayList<Coords> getCoords();

    Coords getActualLatLng();

    boolean isEnabled();

    AreaMode getMode();

    String getActualDistance();
}
