/*
 * Shows tracked animals, the user's position and recorded tracks over an offline vector map built
 * from map files in a folder on the device. When the view is created, LoadMapTask builds the base
 * tile source in the background. Its onPostExecute then adds labels and the scale bar, and stacks
 * the track, location-circle, location-marker, bearing, gesture and animal-marker layers. Animal
 * markers are rebuilt by UpdateAnimalTask on each executeAnimalMarkersTask call, and
 * locationUpdate moves the user's marker and, in follow mode, the camera. Filtered accelerometer
 * and magnetometer readings give an azimuth that turns either the map and compass icon or only the
 * location icon, depending on the activity's rotationOn flag. A download broadcast, a
 * MapDownloadedEvent or a pending preference flag reloads the fragment by detaching and
 * reattaching it.
 */
package cz.rentalio.dogtrace.gps.main_fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.crashlytics.android.Crashlytics;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.activities.MainActivity;
import cz.rentalio.dogtrace.gps.map_download.DownloadReceiver;
import cz.rentalio.dogtrace.gps.models.Animal;
import cz.rentalio.dogtrace.gps.recorder.TrackPlayer;
import cz.rentalio.dogtrace.gps.recorder.TrackRenderer;
import cz.rentalio.dogtrace.gps.utils.ActivityUtils;
import cz.rentalio.dogtrace.gps.utils.AnimalUtils;
import cz.rentalio.dogtrace.gps.utils.ImageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.oscim.android.MapView;
import org.oscim.android.canvas.AndroidGraphics;
import org.oscim.backend.CanvasAdapter;
import org.oscim.backend.canvas.Bitmap;
import org.oscim.core.BoundingBox;
import org.oscim.core.GeoPoint;
import org.oscim.core.MapPosition;
import org.oscim.event.Event;
import org.oscim.event.Gesture;
import org.oscim.event.GestureListener;
import org.oscim.layers.Layer;
import org.oscim.layers.marker.ItemizedLayer;
import org.oscim.layers.marker.MarkerItem;
import org.oscim.layers.marker.MarkerSymbol;
import org.oscim.layers.tile.vector.VectorTileLayer;
import org.oscim.layers.tile.vector.labeling.LabelLayer;
import org.oscim.layers.vector.VectorLayer;
import org.oscim.layers.vector.geometries.CircleDrawable;
import org.oscim.layers.vector.geometries.Style;
import org.oscim.map.Map;
import org.oscim.renderer.BitmapRenderer;
import org.oscim.renderer.GLViewport;
import org.oscim.scalebar.DefaultMapScaleBar;
import org.oscim.scalebar.ImperialUnitAdapter;
import org.oscim.scalebar.MapScaleBar;
import org.oscim.scalebar.MapScaleBarLayer;
import org.oscim.scalebar.MetricUnitAdapter;
import org.oscim.theme.VtmThemes;
import org.oscim.tiling.source.mapfile.MapFileTileSource;
import org.oscim.tiling.source.mapfile.MultiMapFileTileSource;
import org.oscim.utils.Easing;

/**
 * Besides being the map screen, the fragment is the sensor listener for the compass, the tap
 * listener for every marker layer it creates, and the map update listener that pins rotation and
 * tilt when rotation is off.
 */
public class OfflineMapFragment extends MapFragment implements SensorEventListener, ItemizedLayer.OnItemGestureListener<MarkerItem>, Map.UpdateListener {

    @BindView(R.id.zoom_in_button)
    ImageButton zoomInButton;
    @BindView(R.id.zoom_out_button)
    ImageButton zoomOutButton;
    @BindView(R.id.buttons_content_frame)
    FrameLayout buttonsContentFrame;
    @BindView(R.id.toolbar_change_map_button)
    FloatingActionButton toolbarChangeMapButton;
    @BindView(R.id.buttons_content_frame_child)
    FrameLayout buttonsContentFrameChild;
    @BindView(R.id.loading_overlay)
    View loadingOverlay;
    @BindView(R.id.compass_icon)
    ImageView compassIcon;

    private MainActivity parentActivity;
    private ImageManager imageManager;
    /**
     * Low-pass filtered gravity and geomagnetic vectors, updated in onSensorChanged and read
     * together to build the rotation matrix.
     */
    private float[] mGravity = new float[3];
    private float[] mGeomagnetic = new float[3];
    /**
     * azimuth is kept in degrees within 0 to 360; compassFrom holds the end angle of the last
     * compass animation so the next one starts where it stopped.
     */
    private float azimuth, compassFrom;
    private SensorManager sensorManager;
    private Sensor gsensor;
    private Sensor msensor;
    public MapView mapView;
    public Map map;
    public VectorLayer tracksLayer;
    /**
     * Replaced as a whole on every animal marker refresh instead of being edited item by item.
     */
    private VectorLayer markerCirclesLayer;
    /**
     * Animal markers; each item's uid is its Animal object, which onItemSingleTapUp casts back to
     * open the detail screen.
     */
    ItemizedLayer<MarkerItem> markerLayer;
    private org.oscim.layers.tile.vector.VectorTileLayer tileLayer;
    private VectorLayer myLocationCircleLayer;
    /**
     * Last accuracy level the magnetometer reported; it stays 0 until onAccuracyChanged runs and
     * is passed to the location icon generator.
     */
    private int magneticSensorAccurecy;
    private Drawable myLocationBitmap, myLocationBearingBitmap;
    private CircleDrawable myLocationCircleDrawable;
    /**
     * The first layer holds the location dot turned by the compass; the second holds the arrow
     * turned by the GPS bearing between two fixes.
     */
    ItemizedLayer<MarkerItem> myLocationMarkerLayer;
    ItemizedLayer<MarkerItem> myLocationMarkerLayerBearing;
    private BroadcastReceiver downloadStatusReceiver;
    /**
     * Previous location object, compared by reference in locationUpdate to decide when to
     * recompute the GPS bearing arrow.
     */
    private Location locationLast;
    private LabelLayer labelLayer;
    /**
     * Both listeners are kept so onDestroyView can remove exactly the instances it added.
     */
    private ViewTreeObserver.OnGlobalLayoutListener buttonsFrameLayoutListener, zoomButtonsLayoutListener;
    Unbinder unbinder;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_offline_map, container, false);
        // Binding has to happen before compassIcon, centerButton and the other bound views are
        // used below.
        unbinder = ButterKnife.bind(this, view);
        parentActivity = (MainActivity) getActivity();

        mapView = view.findViewById(R.id.mapView);
        // The map has to exist before LoadMapTask starts, because the task's background step sets
        // its base map.
        map = mapView.map();

        // load tile layers with maps
        new LoadMapTask(this).execute();

        if (parentActivity.magnetic) {
            startCompass();
        }
        imageManager = new ImageManager(parentActivity);
        myLocationBearingBitmap = imageManager.generateMyLocationIconGPSBearing(true);
        // Unless the sensor has already reported an accuracy, this icon is built with accuracy 0
        // and is rebuilt in onAccuracyChanged.
        myLocationBitmap = imageManager.generateMyLocationIcon(magneticSensorAccurecy, parentActivity.magnetic, false);
        compassIcon.setImageDrawable(getResources().getDrawable(R.mipmap.ic_map_compass));
        compassIcon.setVisibility(parentActivity.magnetic ? View.VISIBLE : View.GONE);
        centerButton.setImageResource(parentActivity.userInCenter ? R.drawable.ic_center2 : R.drawable.ic_center);

        // The listener is stored in the field as it is added so the same instance can be removed
        // later.
        buttonsContentFrame.getViewTreeObserver().addOnGlobalLayoutListener(buttonsFrameLayoutListener = () -> {
            if (buttonsContentFrame == null) return;

            // this way we get heights at runtime when everything is initialized
            parentActivity.buttonsContentFrameHeight = buttonsContentFrame.getMeasuredHeight();
        });

        parentActivity.refreshTrackUI();

        // The zoom buttons are refreshed after every layout pass of their container.
        zoomButtons.getViewTreeObserver().addOnGlobalLayoutListener(zoomButtonsLayoutListener = () -> parentActivity.refreshZoomButtons());

        return view;
    }

    /**
     * Registration goes through a local SensorManager; the field that stopMagneticSensor uses is
     * set only by startMagneticSensor, which onStart calls.
     */
    public void startCompass() {
        SensorManager sensorManager = (SensorManager) parentActivity.getSystemService(Context.SENSOR_SERVICE);
        if (parentActivity.accelerometer) sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
        if (parentActivity.magnetic) sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_GAME);
    }

    /**
     * Layers are drawn in list order, so tracks sit lowest, then the accuracy circle, the location
     * dot, the bearing arrow, the gesture layer and finally the animal markers on top.
     */
    void createMarkerLayers() {
        tracksLayer = new VectorLayer(map);
        map.layers().add(tracksLayer);

        myLocationCircleLayer = new VectorLayer(map);
        map.layers().add(myLocationCircleLayer);

        // This bitmap is only the default symbol; every item these layers receive in this class
        // sets its own marker.
        Drawable drawable = getResources().getDrawable(R.drawable.bs_ic_clear);
        Bitmap bitmap = AndroidGraphics.drawableToBitmap(drawable);
        MarkerSymbol markerSymbolMyLocation = new MarkerSymbol(bitmap, MarkerSymbol.HotspotPlace.CENTER, true);
        myLocationMarkerLayer = new ItemizedLayer<>(map, new ArrayList<>(), markerSymbolMyLocation, this);
        map.layers().add(myLocationMarkerLayer);

        myLocationMarkerLayerBearing = new ItemizedLayer<>(map, new ArrayList<>(), markerSymbolMyLocation, this);
        map.layers().add(myLocationMarkerLayerBearing);

        map.layers().add(new MapEventsLayer(map));

        // The default symbol for animal markers is anchored at its bottom centre, so a pin's tip
        // sits on the position.
        MarkerSymbol markerSymbol = new MarkerSymbol(bitmap, MarkerSymbol.HotspotPlace.BOTTOM_CENTER, true);
        markerLayer = new ItemizedLayer<>(map, new ArrayList<>(), markerSymbol, this);
        map.layers().add(markerLayer);
        markerLayer.setOnItemGestureListener(this);

        // With all layers in place, the activity re-sends animals, TrackRenderer gets this
        // fragment again, and the location marker can now be drawn because its layer is no longer
        // null.
        parentActivity.AnimalsUpdatedEvent();
        TrackRenderer.instance(parentActivity).onResume(OfflineMapFragment.this);
        myLocationBearingBitmap = imageManager.generateMyLocationIconGPSBearing(true);
        updateMyLocationMarker();
    }

    /**
     * Returns true when every file is named world.map, and also for an empty list: [world.map] and
     * [] give true, while [world.map, other.map] gives false.
     */
    private boolean withoutOfflineMaps(ArrayList<File> list) {
        for (File item : list) {
            if (!item.getName().equals("world.map")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Static task that keeps a reference to the fragment and checks getContext before each step,
     * so work is skipped once the fragment is detached.
     */
    private static class LoadMapTask extends AsyncTask<Void, Void, Boolean> {

        private final OfflineMapFragment fragment;

        LoadMapTask(OfflineMapFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Returns true even when detached; onPostExecute repeats the check and does nothing in
            // that case.
            if (fragment.getContext() == null) return true; // fragment is detached

            // prepare base map layer
            fragment.prepareMapLayer();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (fragment.getContext() == null) return; // fragment is detached
            fragment.createMapLayer();
            fragment.createMarkerLayers();
        }
    }

    /**
     * Sets tileLayer as the base map; createMapLayer relies on it, so the two must run in this
     * order.
     */
    void prepareMapLayer() {
        ArrayList<File> mapFiles = getAllMaps();
        // The offline warning is shown when the folder is empty or holds only world.map;
        // createMapLayer later reads that visibility to decide on the scale bar.
        if (withoutOfflineMaps(mapFiles)) parentActivity.runOnUiThread(() -> toastOfflineError.setVisibility(View.VISIBLE));
        if (mapFiles.isEmpty()) {
            // no map files found
            MapFileTileSource tileSourceOne = new MapFileTileSource();
            // With no files at all, a source with no map file set is still installed, so tileLayer
            // is never left null.
            tileLayer = map.setBaseMap(tileSourceOne);
        } else {
            // we create multiple single MapFileTileSource
            MultiMapFileTileSource tileSource = new MultiMapFileTileSource();
            for (File file : mapFiles) {
                MapFileTileSource tileSourceOne = new MapFileTileSource();
                tileSourceOne.setMapFile(file.getAbsolutePath());
                tileSource.add(tileSourceOne);
            }
            tileLayer = map.setBaseMap(tileSource);
        }
    }

    @OnClick(R.id.toggleNavUi_button)
    public void showIconsButton() {
        toggleNavUi(parentActivity);
    }

    /**
     * Must run on the UI thread after prepareMapLayer, since the label layer is built on
     * tileLayer.
     */
    void createMapLayer() {
        // Fixed starting view at zoom 14, replaced below by the last saved window when one exists.
        map.setMapPosition(48.859484, 16.04975, 14);
        map.setTheme(VtmThemes.DEFAULT);

        labelLayer = new LabelLayer(map, tileLayer);
        map.layers().add(labelLayer);

        // The scale bar is added only when the offline warning is hidden, that is when at least
        // one file other than world.map was found.
        if (toastOfflineError != null && toastOfflineError.getVisibility() != View.VISIBLE) {
            DefaultMapScaleBar mapScaleBar = new DefaultMapScaleBar(map);
            mapScaleBar.setScaleBarMode(DefaultMapScaleBar.ScaleBarMode.BOTH);
            mapScaleBar.setDistanceUnitAdapter(MetricUnitAdapter.INSTANCE);
            mapScaleBar.setSecondaryDistanceUnitAdapter(ImperialUnitAdapter.INSTANCE);
            mapScaleBar.setScaleBarPosition(MapScaleBar.ScaleBarPosition.BOTTOM_LEFT);

            MapScaleBarLayer mapScaleBarLayer = new MapScaleBarLayer(map, mapScaleBar);
            BitmapRenderer renderer = mapScaleBarLayer.getRenderer();
            renderer.setPosition(GLViewport.Position.BOTTOM_LEFT);
            // The 70 by 55 offset is multiplied by the canvas scale so the bar keeps the same
            // visual distance from the corner on denser screens.
            renderer.setOffset(70 * CanvasAdapter.getScale(), 55 * CanvasAdapter.getScale());
            map.layers().add(mapScaleBarLayer);
        }

        // Registers this fragment as the map's update listener, which makes onMapEvent run on map
        // changes.
        map.events.bind(this);
        // Any touch on the map ends follow mode; returning false lets the map still handle the
        // gesture, and any exception is swallowed for the same reason.
        mapView.setOnTouchListener((view, event) -> {
            try {
                parentActivity.userInCenter = false;
                if (centerButton.getAlpha() == 1) centerButton.setImageResource(R.drawable.ic_center);
            } catch (Exception e) { }
            return false;
        });

        // Restores the window saved in onPause; a duration of 0 jumps there without animation.
        BoundingBox lastWindow = parentActivity.mapCameraPosition.loadForOfflineMaps();
        if (lastWindow != null) map.animator().animateTo(0, lastWindow);

        if (loadingOverlay != null) loadingOverlay.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        mapView.onPause();
        // The visible bounding box is saved here and read back by createMapLayer the next time the
        // map is built.
        parentActivity.mapCameraPosition.save(map.getBoundingBox(0));
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The activity and image manager are fetched again because the fragment may have been
        // reattached to a new activity instance.
        parentActivity = (MainActivity) getActivity();
        imageManager = new ImageManager(parentActivity);

        mapView.onResume();
        executeAnimalMarkersTask();

        // An expanded bottom sheet covers part of the screen, so the activity gets offset 1 in
        // that state and 0 otherwise.
        if (parentActivity.bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
            parentActivity.setMapOffset(1);
        else  parentActivity.setMapOffset(0);

        // refresh map if new one is downloaded
        if (PreferenceManager.getDefaultSharedPreferences(parentActivity).getBoolean("pending_map_refresh", false)) {
            mapView.postDelayed((Runnable)this::reloadMap, 1000);
        }

        parentActivity.updateLocationState();
        TrackRenderer.instance(parentActivity).onResume(this);
        parentActivity.refreshZoomButtons();
        parentActivity.updateConnectionStateButton();
    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onItemSingleTapUp(int index, MarkerItem item) {
        // Animal markers carry their Animal as uid, set in UpdateAnimalTask, so the cast recovers
        // the tapped animal.
        Animal animal = (Animal) item.getUid();

        if (animal != null) ActivityUtils.openAnimalDetail(parentActivity, animal, parentActivity.receiver.getListOfAllAnimals(), parentActivity.dcontrolPager, parentActivity.dcontrolTabs);
        return true;
    }

    @Override
    public boolean onItemLongPress(int index, MarkerItem item) {
        // Long presses are not handled, so they pass on to other listeners.
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Listeners are removed before unbinding so they cannot fire on views that ButterKnife has
        // released.
        if (buttonsContentFrame != null && buttonsFrameLayoutListener != null)
            buttonsContentFrame.getViewTreeObserver().removeGlobalOnLayoutListener(buttonsFrameLayoutListener);
        if (zoomButtons != null && zoomButtonsLayoutListener != null)
            zoomButtons.getViewTreeObserver().removeGlobalOnLayoutListener(zoomButtonsLayoutListener);
        unbinder.unbind();
    }

    @Override
    public void executeAnimalMarkersTask() {
        new UpdateAnimalTask().execute();
    }

    /**
     * Inner task that builds the new markers and circles off the UI thread, then swaps them into
     * the map on the UI thread in a single step.
     */
    private class UpdateAnimalTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (parentActivity == null) return false;
            if (parentActivity.listOfAnimals == null) return false;

            // Works on a shallow copy so the loop is not affected if the activity replaces or
            // changes its list meanwhile.
            ArrayList<Animal> listUpdated = (ArrayList<Animal>) parentActivity.listOfAnimals.clone();

            // One builder is reused; each build call copies in the fill and stroke colours set for
            // the current animal.
            Style.Builder styleBuilder = Style.builder().fillAlpha(1f).strokeWidth(2);
            VectorLayer circlesLayer = new VectorLayer(map);
            List<MarkerItem> pointsList = new ArrayList<>();
            if (listUpdated != null) {
                try {
                    // Animals are skipped when null, hidden, of type my_location, filtered out by
                    // TrackPlayer, or lacking GPS.
                    for (Animal animal : listUpdated) {
                        if (animal == null) continue;
                        if (Animal.isHidden(parentActivity, animal.getId())) continue;
                        if (animal.getType().equals("my_location")) continue;
                        if (!TrackPlayer.instance(parentActivity).checkAnimalVisibility(animal)) continue;
                        if (animal.isWithoutGps()) continue; // skip animals without gps

                        Drawable icon = new ImageManager(parentActivity).generateAnimalIcon(animal, false, parentActivity.infoOn);

                        // Coordinates are stored as strings; a value that fails to parse ends the
                        // whole loop through the catch below, keeping only the markers collected
                        // before it.
                        GeoPoint animalPosition = new GeoPoint(Double.parseDouble(animal.getLatitude()), Double.parseDouble(animal.getLongitude()));
                        MarkerItem item = new MarkerItem(animal, "test", String.valueOf(animal.getId()), animalPosition);
                        // The hotspot sits at the icon's bottom edge, horizontally at half its
                        // width when the barking value is 0 and at a third of it otherwise.
                        MarkerSymbol symbol = new MarkerSymbol(AndroidGraphics.drawableToBitmap(icon), animal.getBarkingValue() == 0 ? 0.5f : 0.33f, 1);
                        item.setMarker(symbol);

                        pointsList.add(item);

                        // Keeps only the RGB part of the colour: for 0xFF3366CC this gives 3366CC,
                        // so the fill becomes #153366CC and the stroke #603366CC, two different
                        // alpha levels on the same colour.
                        String colorStringHex = String.format("%06X", (0xFFFFFF & animal.getColor()));
                        Style style = styleBuilder.fillColor(Color.parseColor("#15" + colorStringHex)).strokeColor(Color.parseColor("#60" + colorStringHex)).build();
                        // CircleDrawable takes its radius in kilometres, so an accuracy of 25
                        // becomes 0.025 km, which is 25 m.
                        CircleDrawable circleDrawable = new CircleDrawable(animalPosition, animal.getAccuracyOfGPS()/1000f, style);

                        circlesLayer.add(circleDrawable);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Layer changes happen on the UI thread; the lists built above are only handed over
            // here and not touched again by the background thread.
            parentActivity.runOnUiThread(() -> {
                if (markerLayer != null && map != null) {
                    markerLayer.removeAllItems();
                    markerLayer.addItems(pointsList);

                    // The old circle layer is removed even when the accuracy setting is off, so
                    // switching the setting off clears the circles on the next refresh.
                    map.layers().remove(markerCirclesLayer);

                    if (PreferenceManager.getDefaultSharedPreferences(parentActivity).getBoolean("indicator_device_accuracy", true)) {
                        try {
                            markerCirclesLayer = circlesLayer;
                            // The index size minus 3 puts the circles under the three layers
                            // createMarkerLayers adds last (bearing arrow, gesture layer, animal
                            // markers), so the circles stay below the animal icons.
                            map.layers().add(map.layers().size() - 3, markerCirclesLayer);
                        } catch (Exception ignored) {
                        }
                    }

                    map.updateMap(false);
                }
            });
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The list in the bottom sheet is refreshed only while that sheet is expanded and
            // showing the animal list.
            if (parentActivity != null && parentActivity.bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED && parentActivity.animalsListview.getVisibility() == View.VISIBLE) {
                parentActivity.animalAdapter.changeData(AnimalUtils.deleteHiddenAnimals(parentActivity.receiver.getListOfAllAnimals(), parentActivity));
            }
        }
    }

    @OnClick(R.id.zoom_in_button)
    public void onZoomInButtonClicked() {
        // The scale is multiplied by 2, one zoom level, over 200 ms; the zoom-out button below
        // uses 0.5 for one level back.
        map.animator().animateZoom(200, 2, 0.5f, 0.5f);
    }

    @OnClick(R.id.zoom_out_button)
    public void onZoomOutButtonClicked() {
        map.animator().animateZoom(200, 0.5, 0.5f, 0.5f);
    }

    @OnClick(R.id.center_button)
    public void onCenterButtonClicked() {
        // center view to my location
        parentActivity.userInCenter = true;
        // Follow mode is turned on even without a fix; a latitude of exactly 0 is treated as no
        // fix, and then the camera does not move.
        if (MainActivity.myLocation != null && MainActivity.myLocation.getLatitude() != 0) {
            GeoPoint position = new GeoPoint(MainActivity.myLocation.getLatitude(), MainActivity.myLocation.getLongitude());
            map.animator().animateTo(position);
            centerButton.setImageResource(R.drawable.ic_center2);
        }
    }

    @OnClick(R.id.optimize_button)
    public void onOptimizeButtonClicked() {
        // optimize zoom
        parentActivity.userInCenter = false;
        // Leaving follow mode resets the centre icon only when the button is fully visible.
        if (centerButton.getAlpha() == 1) centerButton.setImageResource(R.drawable.ic_center);
        optimizeZoom();
    }

    @Override
    public void locationUpdate() {
        // In follow mode only the centre moves, taken from the current position, so the user's
        // zoom and bearing are kept.
        if (MainActivity.myLocation.getLatitude() != 0d && MainActivity.myLocation.getLatitude() != 0d) {
            if (parentActivity.userInCenter) {
                if (MainActivity.myLocation.getLatitude() != 0d) {
                    MapPosition curPos = map.getMapPosition();
                    curPos.setPosition(MainActivity.myLocation.getLatitude(), MainActivity.myLocation.getLongitude());
                    map.animator().animateTo(200, curPos);
                }
            }

            updateMyLocationMarker();
        }

        // On the first call locationLast is null, so no bearing arrow can be drawn until a second,
        // different location object arrives.
        if (locationLast != MainActivity.myLocation) {
            updateMyLocationGPSbearing(locationLast, MainActivity.myLocation);
        }

        locationLast = MainActivity.myLocation;
    }

    private void updateMyLocationMarker() {
        // Returns early until createMarkerLayers has created the location layers.
        if (MainActivity.myLocation == null || map == null || myLocationMarkerLayer == null) return;
        GeoPoint geoPoint = new GeoPoint(MainActivity.myLocation.getLatitude(), MainActivity.myLocation.getLongitude());
        MarkerItem item = new MarkerItem("my_location", "", geoPoint);
        // The dot is anchored at its centre and turned by the current compass azimuth.
        MarkerSymbol symbol = new MarkerSymbol(AndroidGraphics.drawableToBitmap(myLocationBitmap), 0.5f, 0.5f);

        symbol.setRotation(azimuth); // for compass

        item.setMarker(symbol);

        // The previous accuracy circle is always removed first, so turning the accuracy setting
        // off removes the circle on the next update.
        if (myLocationCircleDrawable != null) myLocationCircleLayer.remove(myLocationCircleDrawable);
        if (PreferenceManager.getDefaultSharedPreferences(parentActivity).getBoolean("indicator_gps_accuracy", true)) {
            float accuracy = 50;
            if (MainActivity.myLocation != null) accuracy = MainActivity.myLocation.getAccuracy();

            Style style = Style.builder().fillColor(Color.parseColor(getString(R.string.myLocationColorTransparent))).strokeColor(Color.parseColor(getString(R.string.myLocationColorTransparent2))).fillAlpha(1).strokeWidth(2).build();
            // The accuracy value is divided by 1000 because the radius is in kilometres.
            myLocationCircleDrawable = new CircleDrawable(geoPoint, accuracy/1000, style);
            myLocationCircleLayer.add(myLocationCircleDrawable);
        }

        // The layer always holds exactly one item, the current position.
        myLocationMarkerLayer.removeAllItems();
        myLocationMarkerLayer.addItem(item);

        myLocationCircleLayer.update();
        myLocationMarkerLayer.update();
        map.updateMap(false); //call redraw
    }

    @Override
    public void onMapEvent(Event e, MapPosition p) {
        // Whenever rotation is off, every map update sets rotation and tilt back to 0, so gestures
        // cannot leave the map turned or tilted.
        if (!parentActivity.rotationOn) {
            map.viewport().setRotation(0);
            map.viewport().setTilt(0);
        }
    }
    /**
     * Lists every file in the folder built from the stored path and folder names, with no filter
     * on file type. If the folder does not exist, listFiles returns null and Arrays.asList throws;
     * the exception is logged and an empty list returned, which leads prepareMapLayer to the empty
     * source and the offline warning.
     */
    public ArrayList<File> getAllMaps() {
        try {
            SharedPreferences sharedPreferences = parentActivity.getSharedPreferences("storage", Context.MODE_PRIVATE);
            File file = new File(sharedPreferences.getString("path", ""), sharedPreferences.getString("folder", ""));
            return new ArrayList<>(Arrays.asList(file.listFiles()));
        } catch (Exception e) {
            Crashlytics.logException(e);
            return new ArrayList<>();
        }
    }

    @OnClick(R.id.back_to_track_button)
    public void backToTracks() {
        parentActivity.backToTracks();
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Each reading is blended as new = 0.97 * old + 0.03 * reading; starting from 0 a steady
        // 9.81 gives 0.294 after one event, so the value settles smoothly over many events.
        final float alpha = 0.97f;

        // Both filtered vectors and azimuth are read and written together under this lock.
        synchronized (this) {
            if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                mGravity[0] = alpha * mGravity[0] + (1 - alpha) * sensorEvent.values[0];
                mGravity[1] = alpha * mGravity[1] + (1 - alpha) * sensorEvent.values[1];
                mGravity[2] = alpha * mGravity[2] + (1 - alpha) * sensorEvent.values[2];
            }
            if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                mGeomagnetic[0] = alpha * mGeomagnetic[0] + (1 - alpha) * sensorEvent.values[0];
                mGeomagnetic[1] = alpha * mGeomagnetic[1] + (1 - alpha) * sensorEvent.values[1];
                mGeomagnetic[2] = alpha * mGeomagnetic[2] + (1 - alpha) * sensorEvent.values[2];
            }

            float R[] = new float[9];
            float I[] = new float[9];
            // getRotationMatrix reports failure when the vectors give no usable orientation;
            // azimuth then keeps its previous value.
            boolean success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic);
            if (success) {
                float orientation[] = new float[3];
                SensorManager.getOrientation(R, orientation);
                // The azimuth comes out in radians from -π to π; after conversion, adding 360 and
                // taking the remainder maps it to 0 to 360, so -90 becomes 270.
                azimuth = (float) Math.toDegrees(orientation[0]); // orientation
                azimuth = (azimuth + 360) % 360;
            }

            // bearing has been changed
            if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER && map != null) {
                // rotate
                if (parentActivity.rotationOn) {
                    // With the map itself turned, the location dot is set back to 0 so it is not
                    // rotated twice; get(0) throws while the layer is empty, and that exception is
                    // caught.
                    rotateMap(azimuth);
                    rotateCompass(azimuth);

                    // reset rotation of myLocationIcon
                    try {
                        ((MarkerItem) myLocationMarkerLayer.getItemList().get(0)).setRotation(0);
                        myLocationMarkerLayer.update();
                        map.updateMap(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // rotate myLocationIcon by the compass azimuth
                    try {
                        ((MarkerItem) myLocationMarkerLayer.getItemList().get(0)).setRotation(azimuth);
                        myLocationMarkerLayer.update();
                        map.updateMap(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            magneticSensorAccurecy = accuracy;
            // A changed magnetometer accuracy rebuilds the location icon, which is then redrawn.
            myLocationBitmap = imageManager.generateMyLocationIcon(magneticSensorAccurecy, parentActivity.magnetic, false);
            updateMyLocationMarker();
        }
    }

    /**
     * Re-registering makes a changed rotationOn flag take effect through the sensor delay chosen
     * in startMagneticSensor.
     */
    public void restartMagneticSensor() {
        stopMagneticSensor();
        startMagneticSensor();
    }

    public void startMagneticSensor() {
        if (parentActivity.magnetic) {
            // faster sensor updates while the map rotates with the compass
            int typeOfRotation = SensorManager.SENSOR_DELAY_UI;
            // A map that turns with the compass needs the faster game rate; otherwise the slower
            // UI rate is enough.
            if (parentActivity.rotationOn) typeOfRotation = SensorManager.SENSOR_DELAY_GAME;

            sensorManager = (SensorManager) parentActivity.getSystemService(Context.SENSOR_SERVICE);
            if (parentActivity.accelerometer) {
                gsensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                sensorManager.registerListener(this, gsensor, typeOfRotation);
            }

            if (parentActivity.magnetic) {
                msensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
                sensorManager.registerListener(this, msensor, typeOfRotation);
            }
        }
    }

    public void stopMagneticSensor() {
        // unregisterListener(this) removes this listener from every sensor it was registered for.
        if (parentActivity.magnetic) sensorManager.unregisterListener(this);
    }

    @OnClick(R.id.compass_icon)
    public void ooCompassIconClicked() {
        // Switching off sets the map back to north; switching on clears the GPS bearing arrow,
        // since with rotationOn set, updateMyLocationGPSbearing only empties that layer.
        if (parentActivity.magnetic) { // we are turning on | off compass only if user has it on
            if (parentActivity.rotationOn) {
                parentActivity.rotationOn = false;
                rotateMap(0); // reset map bearing to north
            } else {
                parentActivity.rotationOn = true;
                updateMyLocationGPSbearing(null, null);
            }
            restartMagneticSensor();
        }
    }

    @Override
    public void optimizeZoom() {
        // Gathers the shown animals with GPS, leaving out hidden ones, my_location and waypoints;
        // if none remain, it shows the user's location instead.
        ArrayList<Animal> animalsUpdated = parentActivity.receiver.getListOfAllAnimals();

        if (!animalsUpdated.isEmpty()) {
            ArrayList<GeoPoint> geoPointsList = new ArrayList<>();
            for (Animal animal : animalsUpdated) {
                if (!animal.isHidden(parentActivity) && !animal.getType().equals("my_location") && !animal.isWithoutGps() && !animal.getType().equals("waypoint"))
                    geoPointsList.add(new GeoPoint(Double.parseDouble(animal.getLatitude()), Double.parseDouble(animal.getLongitude())));
            }

            if (geoPointsList.isEmpty()) {
                showMyLocation();
                return;
            }

            // Once any animal point exists, adding the user's position gives at least two points,
            // so the single-point branch runs only when there is no location.
            if (MainActivity.myLocation != null) geoPointsList.add(new GeoPoint(MainActivity.myLocation.getLatitude(), MainActivity.myLocation.getLongitude()));

            if (geoPointsList.size() == 1) {
                // A scale of 1000 * 1000 is close to zoom 19.9, since log2 of 1,000,000 is about
                // 19.93.
                map.animator().animateTo(1000, geoPointsList.get(0), 1000 * 1000, false, Easing.Type.QUAD_INOUT);
            } else {
                // The box around all points is widened by a factor of 1.5 so markers near the edge
                // stay in view.
                BoundingBox boundingBox = new BoundingBox(geoPointsList).extendMargin(1.5f);
                map.animator().animateTo(1000, boundingBox, Easing.Type.QUAD_INOUT);
            }

        } else {
            // go to my location
            showMyLocation();
        }
    }

    @Override
    public void locationZoom() {
        showMyLocation();
    }

    private void showMyLocation() {
        if (MainActivity.myLocation != null && MainActivity.myLocation.getLatitude() != 0) {
            GeoPoint myLocation = new GeoPoint(MainActivity.myLocation.getLatitude(), MainActivity.myLocation.getLongitude());
            // A scale of 100000 is close to zoom 16.6, reached over 500 ms; a latitude of exactly
            // 0 counts as no fix.
            map.animator().animateTo(500, myLocation, 100000, false);
        }
    }

    public void rotateMap(float bearing) {
        MapPosition mapPosition = map.getMapPosition();
        // The bearing is negated so the map turns opposite to the device heading and north stays
        // in place on the ground.
        mapPosition.setBearing(-bearing);
        // A new 100 ms turn starts only when no animation is running, so updates arriving at
        // sensor rate do not pile up.
        if (!map.animator().isActive()) map.animator().animateTo(100, mapPosition, Easing.Type.LINEAR);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Undoes everything onStart registers: the sensors, the event bus subscription and the
        // download receiver.
        stopMagneticSensor();
        EventBus.getDefault().unregister(this);
        parentActivity.unregisterReceiver(downloadStatusReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();

        EventBus.getDefault().register(this);
        // A new receiver is created on each start, and onStop unregisters that same instance.
        downloadStatusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A download broadcast reloads the map, which rebuilds the view and all its
                // layers.
                reloadMap();
            }
        };
        parentActivity.registerReceiver(downloadStatusReceiver, new IntentFilter("telvotor.dogtrace.downloadreceiver"));
        startMagneticSensor();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMapDownloadedEvent(DownloadReceiver.MapDownloadedEvent mapDownloadedEvent) {
        reloadMap();
    }

    public void reloadMap() {
        // The flag is cleared first so onResume does not reload a second time; detaching and
        // reattaching rebuilds the view, and onCreateView then reads the map folder again.
        PreferenceManager.getDefaultSharedPreferences(parentActivity).edit().putBoolean("pending_map_refresh", false).apply();
        getFragmentManager().beginTransaction().detach(this).attach(this).commit();
    }

    public void rotateCompass(float azimuth) {
        // Turns the compass icon about its centre from the last angle to the new one; compassFrom
        // is then updated so the next animation continues from this point.
        RotateAnimation rotateAnimation = new RotateAnimation(
                compassFrom, -azimuth,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        rotateAnimation.setDuration(100);
        rotateAnimation.setRepeatCount(1);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        compassFrom = -azimuth;
        if (compassIcon != null) compassIcon.startAnimation(rotateAnimation);
    }

    @OnClick(R.id.toolbar_change_map_button)
    public void onToolbarChangeMapButtonClicked() {
        parentActivity.showMapTypeMenu();
    }

    @OnClick(R.id.info_button)
    public void onViewClicked() {
    }

    @OnClick(R.id.info_button)
    public void onInfoButtonClicked() {
        // Flips the info flag and rebuilds the markers, because the animal icons are generated
        // with that flag.
        parentActivity.infoOn = !parentActivity.infoOn;
        executeAnimalMarkersTask();
    }

    @OnClick(R.id.rec_button)
    public void onRecuButtonClick() {
        parentActivity.onRecButtonClicked();
    }

    private void updateMyLocationGPSbearing(Location locationLast, Location myLocation) {
        /*
        - rotation is turned on only when sensor manager is on
         */
        if (parentActivity.rotationOn) {
            if (myLocationMarkerLayerBearing != null) myLocationMarkerLayerBearing.removeAllItems();
        } else {
            if (locationLast != null && myLocation != null) {

                MarkerItem item = new MarkerItem("my_location", "", new GeoPoint(myLocation.getLatitude(), myLocation.getLongitude()));
                MarkerSymbol symbol = new MarkerSymbol(AndroidGraphics.drawableToBitmap(myLocationBearingBitmap), 0.5f, 0.5f);
                // The arrow is turned by getBearing from the previous fix to the current one.
                symbol.setRotation(getBearing(locationLast, myLocation)); // for GPS
                item.setMarker(symbol);

                if (myLocationMarkerLayerBearing != null) {
                    myLocationMarkerLayerBearing.removeAllItems();
                    myLocationMarkerLayerBearing.addItem(item);
                }
            }
        }
    }

    /**
     * Gesture Handling
     */
    class MapEventsLayer extends Layer implements GestureListener {
        MapEventsLayer(Map map) {
            super(map);
        }

        @Override
        public boolean onGesture(Gesture g, org.oscim.event.MotionEvent e) {
            // Taps that reach this layer toggle the navigation UI and are consumed; every other
            // gesture is passed on.
            if (g instanceof Gesture.Tap) {
                toggleNavUi(parentActivity);
                return true;
            }
            return false;
        }
    }
}
