/*
 * Holds a camera's visible area as two corner points, so it can be saved from one map engine and
 * restored in another, either as Google Maps LatLngBounds or as an oscim BoundingBox. Both load
 * methods return null until one of the save methods has run.
 */
package cz.rentalio.dogtrace.gps.utils;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;

import org.oscim.core.BoundingBox;
import org.oscim.core.GeoPoint;

public class MapCameraPosition {
    private LatLng northeast;
    private LatLng southwest;

    public MapCameraPosition(){

    }



    public LatLngBounds loadForGoogleMaps(){
        if (northeast != null && southwest != null){
            // The builder grows a box to cover every included point, so the result does not depend
            // on which field holds which corner.
            LatLngBounds.Builder b = LatLngBounds.builder();
            b.include(northeast);
            b.include(southwest);

            LatLngBounds bounds = b.build();

            return bounds;
        } else return null;
    }

    public BoundingBox loadForOfflineMaps(){
        if (northeast != null && southwest != null){
            ArrayList<GeoPoint> geoPoints = new ArrayList<>();
            geoPoints.add(convert(northeast));
            geoPoints.add(convert(southwest));

            BoundingBox bounds = new BoundingBox(geoPoints);

            return bounds;
        } else return null;
    }

    public void save(LatLngBounds bounds){
        this.northeast = bounds.northeast;
        this.southwest = bounds.southwest;
    }

    private GeoPoint convert(LatLng latLng){
        return new GeoPoint(latLng.latitude, latLng.longitude);
    }

    public void save(BoundingBox bounds) {
        this.northeast = new LatLng(bounds.getMinLatitude(), bounds.getMinLongitude());
        this.southwest = new LatLng(bounds.getMaxLatitude(), bounds.getMaxLongitude());
    }
}
