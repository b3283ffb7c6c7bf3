/*
 * Map overlay for drawing a new polygon geofence by placing points at the map centre.
 * setCoordinates keeps the current centre position, and the add and undo buttons grow or shrink
 * the point list. Each change asks the map controller's area-select updater to redraw the shape
 * and its preview from getCoords and getActualLatLng. Saving hands a copy of the points to
 * CreateFenceDialog and then clears and hides the overlay; cancelling clears and hides without
 * saving. The centre icon and tooltip are shown in onShowed and hidden again in hide.
 */
package cz.rentalio.dogtrace.gps.alerts.geofence.ui;

import android.view.View;
import android.view.ViewGroup;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.alerts.geofence.ui.dialogs.CreateFenceDialog;
import cz.rentalio.dogtrace.gps.bluetooth.data.models.utils.DistanceCalculator;
import cz.rentalio.dogtrace.gps.location.model.Coords;
import cz.rentalio.dogtrace.gps.mainui.utils.MapOverlay;
import cz.rentalio.dogtrace.gps.map.MapFragment;
import cz.rentalio.dogtrace.gps.map.measure.AreaMode;
import cz.rentalio.dogtrace.gps.map.measure.AreaOverlayListener;

import java.util.ArrayList;

public class GeofenceOverlay extends MapOverlay implements AreaOverlayListener {
    /**
     * Position under the map centre, updated by setCoordinates; null until the first update.
     */
    private Coords actualLatLng;
    /**
     * Points in the order they were placed; getCoords returns this same list object for drawing.
     */
    private ArrayList<Coords> latLngs =new ArrayList<>();
    private DistanceCalculator distanceCalculator;

    @Override
    public ArrayList<Coords> getCoords() {
        return latLngs;
    }

    @Override
    public Coords getActualLatLng() {
        return actualLatLng;
    }

    @Override
    public String getActualDistance() {
        // Returns null, so this overlay supplies no distance text.
        return null;
    }

    @Override
    public int getLayout() {
        return R.layout.layout_map_geofence;
    }

    @Override
    public AreaMode getMode() {
        return AreaMode.GEOFENCE;
    }

    @Override
    protected void onShowed(View view, boolean reloadNeeded) {
        view.findViewById(R.id.add_point).setOnClickListener((v) -> {
            // Adds whatever point is under the centre at that moment; the same position can be
            // added more than once.
            latLngs.add(actualLatLng);
            reloadUI();
        });

        view.findViewById(R.id.undo).setOnClickListener((v) -> {
            // On an empty list, undo does nothing except redraw.
            if (latLngs.size() > 0)
                latLngs.remove(latLngs.size() - 1);
            reloadUI();
        });

        view.findViewById(R.id.cancel).setOnClickListener((v) -> {
            clear();
            hide();
        });

        view.findViewById(R.id.save).setOnClickListener((v) -> save());

        MapFragment fragment = getMapFragment();

        if (fragment == null) {
            return;
        }

        getMapFragment().getCenterIcon().setVisibility(View.VISIBLE);
        fragment.getCenterTooltip().setVisibility(View.VISIBLE);

        // When reloadNeeded is false, the shape is redrawn here from the current points.
        if (!reloadNeeded) reloadUI();
    }

    private void save() {
        // A copy is passed because clear() below empties latLngs right after the dialog is shown.
        CreateFenceDialog fenceDialog = new CreateFenceDialog(getContext(), new ArrayList<>(latLngs));
        fenceDialog.setOnDismissListener((d) -> {
            if (getMapFragment() != null) getMapFragment().onResume();
        });
        fenceDialog.show();

        clear();
        hide();
    }

    private void clear() {
        this.latLngs.clear();

        MapFragment fragment = getMapFragment();

        if (fragment == null) {
            return;
        }

        // Both the shape and the preview are reloaded, so the removed points disappear from the
        // map.
        fragment.getMapController().getAreaSelectUpdater().reloadAreaSelect(this);
        fragment.getMapController().getAreaSelectUpdater().reloadAreaSelectPreview(this);
    }

    @Override
    public void hide() {
        super.hide();

        MapFragment fragment = getMapFragment();

        if (fragment == null) {
            return;
        }

        fragment.getCenterIcon().setVisibility(View.GONE);
        fragment.getCenterTooltip().setVisibility(View.GONE);
    }

    private void reloadUI() {
        MapFragment fragment = getMapFragment();

        if (fragment == null) {
            return;
        }

        fragment.getMapController().getAreaSelectUpdater().reloadAreaSelect(this);
        fragment.getMapController().getAreaSelectUpdater().reloadAreaSelectPreview(this);
    }

    public void setCoordinates(Coords latLng) {
        this.actualLatLng = latLng;

        MapFragment fragment = getMapFragment();

        if (fragment == null) {
            return;
        }

        // Only the preview is reloaded, because moving the centre changes the pending point but
        // not the points already placed.
        fragment.getMapController().getAreaSelectUpdater().reloadAreaSelectPreview(this);
    }

    @Override
    public void init(MapFragment fragment, ViewGroup layout) {
        super.init(fragment, layout);
        this.distanceCalculator = new DistanceCalculator(fragment.getContext());
    }

    @Override
    public boolean isEnabled() {
        return super.isEnabled();
    }
}
