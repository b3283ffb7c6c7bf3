/*
 * Map overlay for measuring a path or an area from points the user adds at the current position.
 * setCoordinates updates that position, and the add, undo and delete buttons edit the coords list.
 * recalculate turns the list into length, area and closed perimeter with SphericalUtil. reloadUI
 * writes the formatted results and asks the map controller's area select updater to redraw, which
 * reads this overlay through the AreaOverlayListener methods. View fields are bound in onShowed,
 * and changeMode touches them only while modeChange is non-null, which hide resets.
 */
package cz.rentalio.dogtrace.gps.map.measure;

import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.bluetooth.data.models.utils.DistanceCalculator;
import cz.rentalio.dogtrace.gps.location.model.Coords;
import cz.rentalio.dogtrace.gps.mainui.utils.MapOverlay;
import cz.rentalio.dogtrace.gps.mainui.utils.TransitionHelper;
import cz.rentalio.dogtrace.gps.map.MapFragment;

import java.util.ArrayList;

public class MessureOverlay extends MapOverlay implements AreaOverlayListener {

    /**
     * Points added so far, in order; getCoords returns this same list.
     */
    private ArrayList<Coords> coords = new ArrayList<>();
    /**
     * Latest position from setCoordinates; add_point appends it and getActualDistance measures up
     * to it.
     */
    private Coords actualLatLng;

    private TextView distanceText;
    private TextView areaText;
    private TextView areaHaText;
    private TextView perimeterText;

    private TextView countText;
    private TextView count2Text;

    private AreaMode mode = AreaMode.DISTANCE;

    private ViewGroup layoutMode0;
    private ViewGroup layoutMode1;

    private TextView modeChange;
    private ViewGroup root;

    private DistanceCalculator distanceCalculator;

    /**
     * Totals in metres, with area in square metres, from SphericalUtil; recalculate recomputes
     * them and clear resets them to zero.
     */
    private double totalDistance = 0;
    private double totalArea = 0;
    private double totalPerimeter = 0;

    @Override
    public ArrayList<Coords> getCoords() {
        return coords;
    }

    @Override
    public Coords getActualLatLng() {
        return actualLatLng;
    }

    @Override
    public boolean isEnabled() {
        return super.isEnabled();
    }

    public void show(AreaMode mode) {
        // changeMode runs before show, so the chosen mode is stored before the views are bound.
        changeMode(mode, true);
        show();
    }

    @Override
    public String getActualDistance() {
        // Adds the leg from the last point to the live position. Example: points totalling 120 m,
        // with the position 30 m past the last point, give the formatted value of 150 m.
        if(getCoords().isEmpty()) return formatDistance(0);
        return formatDistance(totalDistance + SphericalUtil.computeDistanceBetween(getCoords().get(getCoords().size() -1).toLatLng(), getActualLatLng().toLatLng()));
    }

    public void changeMode(AreaMode mode, boolean animate) {
        this.mode = mode;

        // Views are bound only between onShowed and hide; outside that span only the mode field is
        // stored.
        if (modeChange != null){

            if(animate)
                TransitionHelper.begin((ViewGroup) root.getParent(), 200);
            modeChange.setText(mode.getTitle());
            switch (mode) {
                case DISTANCE:
                    layoutMode0.setVisibility(View.VISIBLE);
                    layoutMode1.setVisibility(View.GONE);
                    break;
                case AREA:
                    layoutMode0.setVisibility(View.GONE);
                    layoutMode1.setVisibility(View.VISIBLE);
                    break;
                // Other modes, such as GEOFENCE, leave both layouts as they are.
                default:
                    break;
            }
        }
        // The map shapes are redrawn for the new mode even when the panel is not shown.
        if (getMapFragment() == null) return;
        getMapFragment().mapController.getAreaSelectUpdater().reloadAreaSelect(this);
        getMapFragment().mapController.getAreaSelectUpdater().reloadAreaSelectPreview(this);
    }

    @Override
    public AreaMode getMode() {
        return mode;
    }

    @Override
    protected void onShowed(View view, boolean animate) {
        distanceText = view.findViewById(R.id.distance);
        areaText = view.findViewById(R.id.area);
        areaHaText = view.findViewById(R.id.area_ha);
        perimeterText = view.findViewById(R.id.perimeter);
        countText = view.findViewById(R.id.count);
        count2Text = view.findViewById(R.id.count2);

        layoutMode0 = view.findViewById(R.id.layout_mode_0);
        layoutMode1 = view.findViewById(R.id.layout_mode_1);

        modeChange = view.findViewById(R.id.change_mode);

        root = view.findViewById(R.id.root);

        // Applies the mode chosen before showing to the freshly bound layouts.
        changeMode(mode, animate);

        modeChange.setOnClickListener(v -> {
            if (getContext() == null) return;
            PopupMenu popup = new PopupMenu(getContext(), modeChange);
            Menu menu = popup.getMenu();
            // Menu item ids 0 and 1 map to DISTANCE and AREA in the click listener below.
            menu.add(0, 0, 0, AreaMode.DISTANCE.getTitle());
            menu.add(0, 1, 1, AreaMode.AREA.getTitle());
            popup.setOnMenuItemClickListener(item -> {
                switch (item.getItemId()){
                    case 0: {
                        changeMode(AreaMode.DISTANCE, true);
                        break;
                    }
                    case 1: {
                        changeMode(AreaMode.AREA, true);
                        break;
                    }
                }
                // Returning false reports the click as not consumed.
                return false;
            });

            popup.show();
        });

        view.findViewById(R.id.add_point).setOnClickListener(vv -> {
            // Each tap stores the current position, then recalculates the totals and refreshes the
            // labels, in that order.
            coords.add(actualLatLng);
            recalculate();
            reloadUI();
        });

        view.findViewById(R.id.delete).setOnClickListener(vv -> {
            clear();
            reloadUI();
        });

        view.findViewById(R.id.undo).setOnClickListener(vv -> {
            // Undo on an empty list only refreshes.
            if(coords.size() > 0){
                coords.remove(coords.size() -1);
            }
            recalculate();
            reloadUI();
        });

        view.findViewById(R.id.cancel).setOnClickListener(v -> {
            clear();
            hide();
        });

        // With no map fragment the method ends here, so reloadUI is skipped and the labels keep
        // their layout text.
        if (getMapFragment() == null) return;
        getMapFragment().getCenterIcon().setVisibility(View.VISIBLE);
        getMapFragment().getCenterTooltip().setVisibility(View.VISIBLE);
        
        reloadUI();
    }

    private void clear() {
        coords.clear();
        totalDistance = 0;
        totalArea = 0;
        totalPerimeter = 0;
        if (getMapFragment()==null) return;
        getMapFragment().mapController.getAreaSelectUpdater().reloadAreaSelect(this);
        getMapFragment().mapController.getAreaSelectUpdater().reloadAreaSelectPreview(this);
    }

    @Override
    public void hide() {
        super.hide();
        clear();
        // Nulling modeChange makes later changeMode calls skip the view work.
        modeChange = null;
        if (getMapFragment() == null) return;
        getMapFragment().getCenterIcon().setVisibility(View.GONE);
        getMapFragment().getCenterTooltip().setVisibility(View.GONE);
    }

    private void recalculate() {
        ArrayList<LatLng> points = new ArrayList<>();
        for(Coords f : coords){
            points.add(f.toLatLng());
        }

        // Distance follows the open polyline, and area treats the points as a polygon. Example:
        // for points A, B and C, distance is |AB|+|BC| and perimeter is |AB|+|BC|+|CA|.
        totalDistance = SphericalUtil.computeLength(points);
        totalArea = SphericalUtil.computeArea(points);

        // Closed polygon: back to the first point for the perimeter
        points = new ArrayList<>(points);
        // Closing the ring needs a first point, so an empty list stops before the perimeter is
        // computed.
        if(coords.isEmpty()) return;
        points.add(coords.get(0).toLatLng());
        totalPerimeter = SphericalUtil.computeLength(points);
    }

    private void reloadUI() {
        distanceText.setText(formatDistance(totalDistance));
        areaText.setText(formatArea(totalArea));
        areaHaText.setText(formatAreaHa(totalArea));
        perimeterText.setText(formatDistance(totalPerimeter));
        if (getContext() == null) return;
        // The same plural count goes to both mode layouts, so either layout shows it after a
        // switch.
        countText.setText(String.format(getContext().getResources().getQuantityString(R.plurals.points, coords.size()), coords.size()));
        count2Text.setText(String.format(getContext().getResources().getQuantityString(R.plurals.points, coords.size()), coords.size()));
        if (getMapFragment() == null) return;
        getMapFragment().mapController.getAreaSelectUpdater().reloadAreaSelect(this);
        getMapFragment().mapController.getAreaSelectUpdater().reloadAreaSelectPreview(this);
    }

    private String formatDistance(double d) {
        // distanceCalculator is created in init; before that, every format method returns "Error".
        if(distanceCalculator == null) {
            return "Error";
        }
        return distanceCalculator.getStringValueOfLength(d, 0);
    }

    private String formatArea(double d) {
        if(distanceCalculator == null) {
            return "Error";
        }
        return distanceCalculator.getStringValueOfArea(d, 0);
    }

    private String formatAreaHa(double d) {
        if(distanceCalculator == null) {
            return "Error";
        }
        return distanceCalculator.getStringValueOfAreaHa(d, 0);
    }

    /**
     * Only the preview is reloaded, because the fixed points have not changed.
     */
    public void setCoordinates(Coords latLng) {
        this.actualLatLng = latLng;
        if (getMapFragment() == null) return;
        getMapFragment().mapController.getAreaSelectUpdater().reloadAreaSelectPreview(this);
    }

    @Override
    public void init(@NonNull MapFragment mapFragment, @NonNull ViewGroup parent) {
        super.init(mapFragment, parent);
        // Built from the fragment's context once the overlay is attached.
        distanceCalculator = new DistanceCalculator(mapFragment.getContext());
    }

    @Override
    public int getLayout() {
        return R.layout.layout_map_messure;
    }
}
