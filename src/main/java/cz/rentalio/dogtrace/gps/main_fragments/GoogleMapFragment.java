/*
 * Displays a Google map of tracked animals and the user's own position. It draws animal markers
 * with accuracy circles, the user's marker with an accuracy circle, a GPS-bearing arrow, and
 * optional compass-driven map rotation. Shared state lives on MainActivity (myLocation,
 * rotationOn, userInCenter, magnetic, infoOn, receiver), and this fragment reads and writes it.
 * The map arrives asynchronously in onMapReady, which sets up listeners and restores the saved
 * camera. Animal markers are prepared on a background thread, then swapped in on the UI thread.
 * Magnetometer and accelerometer readings are smoothed into an azimuth that rotates the user's
 * marker, or the map and compass icon.
 */
package cz.rentalio.dogtrace.gps.main_fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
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
import android.support.v4.app.ActivityCompat;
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
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.crashlytics.android.Crashlytics;
import com.github.pengrad.mapscaleview.MapScaleView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.activities.MainActivity;
import cz.rentalio.dogtrace.gps.models.Animal;
import cz.rentalio.dogtrace.gps.recorder.TrackPlayer;
import cz.rentalio.dogtrace.gps.recorder.TrackRenderer;
import cz.rentalio.dogtrace.gps.utils.ActivityUtils;
import cz.rentalio.dogtrace.gps.utils.AnimalUtils;
import cz.rentalio.dogtrace.gps.utils.ImageManager;

import java.util.ArrayList;

/**
 * The listener interfaces are registered on the map in onMapReady, apart from the sensor listener,
 * which startMagneticSensor registers. Three of the camera callbacks exist only to keep the scale
 * bar in sync.
 */
public class GoogleMapFragment extends MapFragment implements OnMapReadyCallback, SensorEventListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraChangeListener {
    /**
     * Child fragment found in onCreateView. Its onResume and onPause are forwarded from this
     * fragment's own lifecycle methods.
     */
    public SupportMapFragment mapFragment;
    /**
     * Null until onMapReady runs, so code that can run before then checks for null first.
     */
    public GoogleMap googleMap;
    Unbinder unbinder;
    private ImageManager imageManager;
    private CameraPosition cameraPosition;
    /**
     * Owned by this fragment and replaced as a whole by each UpdateAnimalMarkersTask in its
     * onPostExecute.
     */
    private ArrayList<Marker> markersAnimals = new ArrayList<>();
    private ArrayList<Circle> markersAnimalCircles = new ArrayList<>();
    private MainActivity parentActivity;
    /**
     * Heading in degrees within [0, 360), computed in onSensorChanged. It is used as the user's
     * marker rotation, or as the map bearing when rotation is on.
     */
    private float azimuth = 0f;
    /**
     * Previous fix seen by locationUpdate. Paired with the current fix, it gives the direction of
     * travel for the bearing arrow.
     */
    private Location locationLast;
    /**
     * Start angle of the next compass animation, which is the negated azimuth of the previous one.
     */
    private float compassFrom;
    /**
     * Low-pass filtered sensor vectors. Both start at zero and approach real readings over many
     * events.
     */
    private float[] mGravity = new float[3];
    private float[] mGeomagnetic = new float[3];
    @BindView(R.id.status_bar)
    View statusBar;
    @BindView(R.id.toolbar)
    LinearLayout toolbar;
    /**
     * hereMarker is the user's position marker and hereMarkerGPSbearing is the direction-of-travel
     * arrow. Each is removed and re-added on every update.
     */
    private Marker hereMarker, hereMarkerGPSbearing;
    /**
     * Stay null if icon creation fails in onCreateView. Methods that draw these markers then
     * return early.
     */
    @Nullable
    private BitmapDescriptor myLocationBitmap, myLocationBearingBitmap;

    /**
     * Zoom used to centre on a valid fix when the map first becomes ready.
     */
    private static int initialZoom = 15;
    @BindView(R.id.buttons_content_frame)
    FrameLayout buttonsContentFrame;
    @BindView(R.id.buttons_content_frame_child)
    FrameLayout buttonsContentFrameChild;

    @BindView(R.id.zoom_in_button)
    ImageButton zoomIn;
    @BindView(R.id.zoom_out_button)
    ImageButton zoomOut;
    @BindView(R.id.toolbar_tracks_back)
    ImageButton toolbarTracksBack;
    @BindView(R.id.toolbar_change_map_button)
    FloatingActionButton toolbarChangeMapButton;
    @BindView(R.id.compass_icon)
    ImageView compassIcon;
    @BindView(R.id.scaleView)
    MapScaleView scaleView;
    @BindView(R.id.change_compass_size_button)
    ImageButton changeCompassSizeButton;
    @BindView(R.id.show_info_button)
    FloatingActionButton showInfoButton;
    /**
     * Accuracy level last reported for the magnetic sensor, used to pick the user's icon. It is 0
     * until onAccuracyChanged fires.
     */
    private int magneticSensorAccurecy;
    private Circle myLocationCircle;
    /**
     * Kept in fields so onDestroyView can detach exactly these listeners.
     */
    private ViewTreeObserver.OnGlobalLayoutListener buttonsFrameLayoutListener, zoomButtonsLayoutListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_online_map, container, false);
        unbinder = ButterKnife.bind(this, root);
        // The fragment assumes it is hosted by MainActivity. The cast fails for any other host.
        parentActivity = (MainActivity) getActivity();

        // The map is delivered later through onMapReady, so googleMap stays null for the rest of
        // this method.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.google_map);
        mapFragment.getMapAsync(this);
        imageManager = new ImageManager(parentActivity);

        // BitmapDescriptorFactory needs the Maps SDK initialised, so this call must come before
        // the icons below are built.
        MapsInitializer.initialize(parentActivity);

        // On failure the exception is logged and reported, and both bitmaps may remain null.
        // Marker drawing then skips the affected markers instead of crashing.
        try {
            myLocationBearingBitmap = BitmapDescriptorFactory.fromBitmap(ImageManager.drawableToBitmap(imageManager.generateMyLocationIconGPSBearing(false)));
            // magneticSensorAccurecy is still 0 here. onAccuracyChanged rebuilds this icon once
            // the sensor reports its accuracy.
            myLocationBitmap = BitmapDescriptorFactory.fromBitmap(ImageManager.drawableToBitmap(imageManager.generateMyLocationIcon(magneticSensorAccurecy, parentActivity.magnetic, true)));

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        compassIcon.setImageDrawable(getResources().getDrawable(R.mipmap.ic_map_compass));
        // The compass icon only appears when the activity has magnetic heading enabled.
        compassIcon.setVisibility(parentActivity.magnetic ? View.VISIBLE : View.GONE);
        // The icon shows whether the camera is currently following the user.
        centerButton.setImageResource(parentActivity.userInCenter ? R.drawable.ic_center2 : R.drawable.ic_center);
        // Runs on every layout pass and records the frame's measured height in the activity.
        // optimizeZoom uses that height as the map height. The null check covers a layout pass
        // after unbinding, which clears bound views.
        buttonsContentFrame.getViewTreeObserver().addOnGlobalLayoutListener(buttonsFrameLayoutListener =
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (null != buttonsContentFrame)
                            parentActivity.buttonsContentFrameHeight = buttonsContentFrame.getMeasuredHeight();
                    }
                }
        );
        parentActivity.refreshTrackUI();
        // Re-runs the activity's zoom-button refresh after every layout pass of the zoom controls.
        zoomButtons.getViewTreeObserver().addOnGlobalLayoutListener(zoomButtonsLayoutListener =
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        parentActivity.refreshZoomButtons();
                    }
                }
        );


        return root;
    }

    /**
     * Draws an arrow at the current fix, rotated by the bearing from the previous fix to the
     * current one, with its bottom centre on the position. It does this only when the map is not
     * compass-rotated. With rotation on, any existing arrow is removed instead. Calling it with
     * two nulls, as the compass toggle does, hits that branch.
     */
    private void updateMyLocationGPSbearing(Location locationLast, Location cloc) {
        if (myLocationBearingBitmap == null)
            return;
        if (!parentActivity.rotationOn) {
            // Both fixes are needed for a bearing. On the first location update locationLast is
            // still null, so no arrow appears yet.
            if (locationLast != null && cloc != null) {
                MarkerOptions markerOption = new MarkerOptions();
                markerOption.position(new LatLng(
                        cloc.getLatitude(),
                        cloc.getLongitude()));
                markerOption.icon(myLocationBearingBitmap);
                markerOption.anchor(0.5f, 1.0f);
                markerOption.rotation(getBearing(locationLast, cloc));
                // The previous arrow is removed before the new one is added, so at most one arrow
                // exists.
                if (hereMarkerGPSbearing != null)
                    hereMarkerGPSbearing.remove();
                hereMarkerGPSbearing = googleMap.addMarker(markerOption);

            }
        } else if (hereMarkerGPSbearing != null) {
            hereMarkerGPSbearing.remove();
        }

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        this.googleMap = googleMap;

        // The built-in location layer is switched off only when both location permissions are
        // granted, since enabling or disabling it needs them. The user's marker is drawn by
        // updateMyLocationMarker instead.
        if (ActivityCompat.checkSelfPermission(parentActivity, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(parentActivity, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            this.googleMap.setMyLocationEnabled(false);
        }
        this.googleMap.getUiSettings().setZoomControlsEnabled(false);
        // Rotation comes only from the compass through rotateMap, so the map never rotates from a
        // gesture.
        this.googleMap.getUiSettings().setRotateGesturesEnabled(false); // musime si to osetrit
        this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        this.googleMap.getUiSettings().setCompassEnabled(false);
        this.googleMap.setOnMarkerClickListener(this);
        this.googleMap.setOnCameraMoveStartedListener(this);
        this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        scaleView.setOutlineEnabled(true);
        scaleView.metersAndMiles();


        // A latitude of exactly 0.0 is treated as "no fix yet", so the camera is not centred on
        // such a location.
        if (parentActivity.myLocation != null && parentActivity.myLocation.getLatitude() != 0.0) {
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(parentActivity.myLocation.getLatitude(), parentActivity.myLocation.getLongitude()), initialZoom);
            this.googleMap.animateCamera(update);
            parentActivity.centered = true;
        }

        // Tapping the map stops following the user and toggles the navigation UI.
        this.googleMap.setOnMapClickListener(latLng -> {
            parentActivity.userInCenter = false;
            // The centre icon is swapped only while the button is fully opaque.
            if (centerButton.getAlpha() == 1.0f) {
                centerButton.setImageResource(R.drawable.ic_center);
            }
            toggleNavUi(parentActivity);
        });

        // The padding shifts the map's working area inward from the start and bottom edges, which
        // also moves where camera updates centre.
        googleMap.setPadding((int) getResources().getDimension(R.dimen.google_map_padding_start), 0, 0, (int) getResources().getDimension(R.dimen.google_map_padding_bottom));
        this.googleMap.setOnCameraMoveListener(this);
        this.googleMap.setOnCameraIdleListener(this);
        this.googleMap.setOnCameraChangeListener(this);




        // The saved bounds are applied after the initial centring above.
        checkMapTypeFromBundle(getArguments());
        getSavedCameraPosition();

        // Gives the renderer the now-available map and asks the activity to refresh the animals.
        TrackRenderer.instance(parentActivity).onResume(googleMap);
        parentActivity.AnimalsUpdatedEvent();

    }

    @OnClick(R.id.map_ui_visibility_button)
    public void showIconsButton() {
        toggleNavUi(parentActivity);
    }

    /**
     * Restores the visible region that onPause saved. Padding 0 makes the saved bounds fill the
     * view. It does nothing when no bounds were saved or the map is not ready yet.
     */
    public void getSavedCameraPosition() {
        LatLngBounds lastPosition = parentActivity.mapCameraPosition.loadForGoogleMaps();
        if (lastPosition == null || googleMap == null)
            return;

        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(lastPosition, 0);
        googleMap.moveCamera(cu);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Listeners are detached before unbinding, because the views they reference become null
        // afterwards.
        if (buttonsContentFrame != null && buttonsFrameLayoutListener != null)
            buttonsContentFrame.getViewTreeObserver().removeGlobalOnLayoutListener(buttonsFrameLayoutListener);
        if (zoomButtons != null && zoomButtonsLayoutListener != null)
            zoomButtons.getViewTreeObserver().removeGlobalOnLayoutListener(zoomButtonsLayoutListener);
        unbinder.unbind();
    }

    /**
     * The scale depends on both zoom and latitude, because metres per pixel shrink away from the
     * equator on this projection. scaleView is null after the views are unbound.
     */
    private void updateScaleView() {
        if (scaleView != null) {
            CameraPosition cameraPosition = googleMap.getCameraPosition();
            scaleView.update(cameraPosition.zoom, cameraPosition.target.latitude);
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        updateScaleView();
    }

    @Override
    public void onCameraIdle() {
        updateScaleView();
    }

    @Override
    public void onCameraMove() {
        updateScaleView();
    }

    @Override
    public void onCameraMoveStarted(int i) {
        // Reason 1 is GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE. Only a user drag or
        // pinch stops following. Camera moves made by this code leave userInCenter unchanged.
        if (i == 1) {
            parentActivity.userInCenter = false;
            if (centerButton.getAlpha() == 1.0f) {
                centerButton.setImageResource(R.drawable.ic_center);
            }
        }

    }

    @Override
    public void executeAnimalMarkersTask() {
        // Each call starts a new task. Markers end up as whatever the last task to finish draws.
        new UpdateAnimalMarkersTask().execute();
    }

    /**
     * Builds marker and circle options for the visible animals on a background thread.
     * onPostExecute then removes every previous animal marker and circle and adds the new ones on
     * the UI thread. The option lists belong to this task instance only.
     */
    public class UpdateAnimalMarkersTask extends AsyncTask<Void, Void, Boolean> {
        ArrayList<CircleOptions> circleOptionsList = new ArrayList<>();
        ArrayList<Pair> markersList = new ArrayList<>();

        @Override
        protected void onPreExecute() {

        }

        /**
         * Nastaví polohu zvířat
         */
        @Override
        protected Boolean doInBackground(Void... v) {
            try {
                // With no map there is nothing to prepare. The lists stay empty, so onPostExecute
                // only clears existing markers.
                if (googleMap == null) {
                    return true;
                }
                // Iterates over a shallow copy, so changes to the receiver's list during the loop
                // do not disturb the iteration. The Animal objects themselves are still shared.
                @SuppressWarnings("unchecked") ArrayList<Animal> al =
                        (ArrayList<Animal>) parentActivity.receiver.getListOfAllAnimals().clone();
                if (al != null) {
                    for (Animal animal : al) {
                        // Skips hidden animals, the own-location entry, animals filtered out by
                        // the track player, and animals without a GPS position.
                        if (Animal.isHidden(getContext(), animal.getId()) ||
                                animal.getType().equals("my_location") ||
                                !TrackPlayer.instance(parentActivity).checkAnimalVisibility(animal) ||
                                animal.isWithoutGps()) {
                            continue;
                        }
                        // The accuracy circle is shown unless the preference is turned off, since
                        // its default is true.
                        if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("indicator_device_accuracy", true)) {
                            CircleOptions circleDevicePerimetr = new CircleOptions();
                            // Location.convert parses the stored coordinate string into decimal
                            // degrees.
                            LatLng circleMarkerLatLng = new LatLng(Location.convert(animal.getLatitude()), Location.convert(animal.getLongitude()));
                            circleDevicePerimetr.center(circleMarkerLatLng);
                            circleDevicePerimetr.radius(animal.getAccuracyOfGPS());
                            @SuppressLint("DefaultLocale")
                            String deviceColorHex = String.format("%06X", (0xFFFFFF & animal.getColor()));
                            circleDevicePerimetr.fillColor(Color.parseColor("#15" + deviceColorHex));
                            circleDevicePerimetr.strokeColor(Color.parseColor("#60" + deviceColorHex));
                            circleDevicePerimetr.strokeWidth(4);
                            circleOptionsList.add(circleDevicePerimetr);
                        }
                        MarkerOptions markerOption = new MarkerOptions();

                        // The icon depends on infoOn, which is why onInfoButtonClicked rebuilds
                        // all markers.
                        markerOption.icon(BitmapDescriptorFactory.fromBitmap(ImageManager.drawableToBitmap(imageManager.generateAnimalIcon(animal, false, parentActivity.infoOn))));

                        //nastavení pozice markeru
                        markerOption
                                .position(new LatLng(Location.convert(animal.getLatitude()), Location.convert(animal.getLongitude())))
                                .title(animal.getName())
                                .snippet(animal.getStatus());
                        // The anchor's vertical position is the icon's bottom edge. Horizontally
                        // it is centred, or at one third of the width when the barking value is
                        // non-zero.
                        markerOption.anchor(animal.getBarkingValue() == 0 ? 0.5f : 0.33f, 1.0f);

                        // The animal travels with its options so onPostExecute can tag the created
                        // marker.
                        Pair p = new Pair(markerOption, animal);

                        markersList.add(p);

                    }
                }

                // Only the copy is cleared. The receiver's list is untouched.
                al.clear();
            } catch (Exception e) {
                // An exception stops the loop, but any options prepared before it are still drawn
                // in onPostExecute.
                e.printStackTrace();
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // The old circles and markers are removed from the map before the references are
            // dropped. Otherwise they would stay on screen with no way to remove them.
            for (Circle circleMarker : markersAnimalCircles) {
                circleMarker.remove();
            }
            for (Marker markerAnimal : markersAnimals) {
                markerAnimal.remove();
            }
            markersAnimalCircles.clear();
            markersAnimals.clear();

            if (circleOptionsList != null) {
                for (CircleOptions circleOption : circleOptionsList) {
                    Circle marker = googleMap.addCircle(circleOption);
                    markersAnimalCircles.add(marker);
                }
                circleOptionsList.clear();
            }
            for (Marker markerAnimal : markersAnimals) {
                markerAnimal.remove();
            }

            if (markersList != null) {
                for (Pair p : markersList) {
                    Marker marker = googleMap.addMarker(p.marker);
                    // The tag lets onMarkerClick tell animal markers from the user's marker and
                    // open the right detail.
                    marker.setTag(p.animal);
                    markersAnimals.add(marker);
                }
                markersList.clear();
            }

            // The animal list in the bottom sheet is refreshed only when the sheet is expanded and
            // showing that list.
            if (parentActivity.bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED && parentActivity.animalsListview.getVisibility() == View.VISIBLE)
                parentActivity.animalAdapter.changeData(AnimalUtils.deleteHiddenAnimals(parentActivity.receiver.getListOfAllAnimals(), parentActivity));

        }
    }

    /**
     * Holds marker options together with their animal, between the background and UI halves of the
     * task.
     */
    public class Pair {
        MarkerOptions marker;
        Animal animal;

        public Pair(MarkerOptions option, Animal a) {
            marker = option;
            animal = a;
        }
    }

    @OnClick(R.id.zoom_in_button)
    public void onZoomInButtonClicked() {
        float maxZoom = googleMap.getCameraPosition().zoom;
        // In rotation mode camera changes are applied instantly. Otherwise they are animated. The
        // other camera actions below follow the same rule.
        if (parentActivity.rotationOn)
            googleMap.moveCamera(CameraUpdateFactory.zoomIn());
        else
            googleMap.animateCamera(CameraUpdateFactory.zoomIn());

    }

    @OnClick(R.id.zoom_out_button)
    public void onZoomOutButtonClicked() {
        // Zooming out is refused at zoom 1 or below.
        if (googleMap.getCameraPosition().zoom > 1f)
            if (parentActivity.rotationOn)
                googleMap.moveCamera(CameraUpdateFactory.zoomOut());
            else
                googleMap.animateCamera(CameraUpdateFactory.zoomOut());
    }

    @OnClick(R.id.center_button)
    public void onCenterButtonClicked() {
        // Following is switched on even without a valid fix. The camera and icon change only when
        // there is a usable location.
        parentActivity.userInCenter = true;
        if (parentActivity.myLocation != null && parentActivity.myLocation.getLatitude() != 0.0) {
            CameraUpdate update = CameraUpdateFactory.newLatLng(new LatLng(parentActivity.myLocation.getLatitude(), parentActivity.myLocation.getLongitude()));
            if (parentActivity.rotationOn)
                googleMap.moveCamera(update);
            else
                googleMap.animateCamera(update);
            centerButton.setImageResource(R.drawable.ic_center2);
        }
    }

    @OnClick(R.id.optimalize_button)
    public void onOptimizeButtonClicked() {
        // Fitting all animals into view ends following of the user.
        parentActivity.userInCenter = false;
        if (centerButton.getAlpha() == 1.0f)
            centerButton.setImageResource(R.drawable.ic_center);
        optimizeZoom();
    }

    @OnClick(R.id.compass_icon)
    public void ooCompassIconClicked() {
        // Only works when magnetic heading is enabled. Turning rotation off resets the bearing to
        // north. Turning it on removes the GPS arrow through the two-null call. The sensor restart
        // applies the rate that matches the new mode.
        if (parentActivity.magnetic) {
            if (parentActivity.rotationOn) {
                parentActivity.rotationOn = false;
                rotateMap(0f);
            } else {
                parentActivity.rotationOn = true;
                updateMyLocationGPSbearing(null, null);
            }
            restartMagneticSensor();
        }
    }

    /**
     * Without arguments nothing changes. With arguments, the "map_type" value, or hybrid when
     * absent, is passed to the activity.
     */
    public void checkMapTypeFromBundle(Bundle arguments) {
        if (arguments != null) {
            parentActivity.openOnlineMap(arguments.getInt("map_type", GoogleMap.MAP_TYPE_HYBRID));
        }
    }

    /**
     * Copies the current camera and changes only the bearing, so target, zoom and tilt stay the
     * same. The move is instant.
     */
    public void rotateMap(float rotation) {
        CameraPosition currentPlace = new CameraPosition.Builder(googleMap.getCameraPosition()).bearing(rotation).build();
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(currentPlace));
    }

    @Override
    public void locationUpdate() {
        if (googleMap == null)
            return;

        // While following, the camera recentres on each new fix, unless its latitude is 0.0.
        if (parentActivity.userInCenter && parentActivity.myLocation.getLatitude() != 0.0) {
            CameraUpdate update = CameraUpdateFactory.newLatLng(new LatLng(parentActivity.myLocation.getLatitude(), parentActivity.myLocation.getLongitude()));
            if (parentActivity.rotationOn)
                googleMap.moveCamera(update);
            else
                googleMap.animateCamera(update);
        }
        updateMyLocationMarker();
        // This is a reference comparison. The arrow is redrawn only when the activity holds a
        // different Location object than on the previous call.
        if (locationLast != parentActivity.myLocation) // vždy se uloží novější lokace
            updateMyLocationGPSbearing(locationLast, parentActivity.myLocation);
        locationLast = parentActivity.myLocation;

    }

    @OnClick(R.id.toolbar_tracks_back)
    public void backToTracks() {
        parentActivity.backToTracks();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
        // Only magnetic-sensor accuracy affects the icon. The user's marker is rebuilt with it
        // immediately.
        if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            magneticSensorAccurecy = i;
            myLocationBitmap = BitmapDescriptorFactory.fromBitmap(ImageManager.drawableToBitmap(imageManager.generateMyLocationIcon(magneticSensorAccurecy, parentActivity.magnetic, true)));

            updateMyLocationMarker();

        }
    }

    /**
     * Unregistering first prevents the listener from being registered twice, and lets the new
     * sampling rate take effect.
     */
    public void restartMagneticSensor() {
        stopMagneticSensor();
        startMagneticSensor();
    }

    public void startMagneticSensor() {
        if (parentActivity.magnetic) {
            // Rotation mode samples at the faster game rate because each accelerometer event can
            // move the map. Otherwise the UI rate is used.
            int sensorRate = parentActivity.rotationOn ? SensorManager.SENSOR_DELAY_GAME : SensorManager.SENSOR_DELAY_UI;
            this.sensorManager = (SensorManager) parentActivity.getSystemService(Context.SENSOR_SERVICE);
            // The accelerometer is registered only if the activity reports one. Both sensors
            // report to this same listener.
            if (parentActivity.accelerometer) {
                gsensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                sensorManager.registerListener(GoogleMapFragment.this, gsensor, sensorRate);
            }
            if (parentActivity.magnetic) {
                msensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
                sensorManager.registerListener(GoogleMapFragment.this, msensor, sensorRate);
            }
        }
    }

    public void stopMagneticSensor() {
        if (parentActivity.magnetic) {
            // Unregisters this listener from every sensor at once. It uses the manager obtained in
            // startMagneticSensor.
            sensorManager.unregisterListener(this);
        }

    }

    private Sensor gsensor;
    private Sensor msensor;
    private SensorManager sensorManager;

    @Override
    public void onStop() {
        super.onStop();
        // Sensors are active only between onStart and onStop, i.e. while the fragment is visible.
        stopMagneticSensor();
    }

    @Override
    public void onStart() {
        super.onStart();
        startMagneticSensor();
    }

    // Na resume se spustí location update
    @Override
    public void onResume() {
        super.onResume();
        // The child map fragment is resumed manually alongside this one.
        mapFragment.onResume();
        imageManager = new ImageManager(parentActivity);
        parentActivity = (MainActivity) getActivity();
        // The bearing icon is rebuilt on each resume. This replaces a null left by a failure in
        // onCreateView.
        myLocationBearingBitmap = BitmapDescriptorFactory.fromBitmap(ImageManager.drawableToBitmap(imageManager.generateMyLocationIconGPSBearing(false)));

        updateMyLocationMarker();
        getSavedCameraPosition();


        parentActivity.startLocationUpdates();

        executeAnimalMarkersTask();

        // Offset 1 is used while the bottom sheet is expanded, and 0 otherwise.
        if (parentActivity.bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            parentActivity.setMapOffset(1);
        } else {
            parentActivity.setMapOffset(0);
        }
        parentActivity.updateLocationState();
        // googleMap is still null here if the map is not ready yet. onMapReady makes the same call
        // once it is.
        TrackRenderer.instance(parentActivity).onResume(googleMap);
        parentActivity.refreshZoomButtons();
        parentActivity.updateConnectionStateButton();

    }

    @Override
    public void onPause() {
        super.onPause();
        mapFragment.onPause();

        if (googleMap != null) {
            // The visible bounds are saved so that getSavedCameraPosition can restore the same
            // view later.
            parentActivity.mapCameraPosition.save(googleMap.getProjection().getVisibleRegion().latLngBounds);
        }

    }

    @OnClick(R.id.toolbar_change_map_button)
    public void onToolbarChangeMapButtonClicked() {
        parentActivity.showMapTypeMenu();
    }

    @Override
    public void optimizeZoom() {

        // Builds bounds from every visible animal with a position, excluding the own-location
        // entry and waypoints, plus the user's fix. If nothing is included, build throws and the
        // outer catch leaves the camera unchanged. Coordinates here are parsed as plain decimal
        // numbers.
        LatLngBounds bounds;
        try {
            ArrayList<Animal> listCopy = parentActivity.receiver.getListOfAllAnimals();

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (Animal a : listCopy) {
                if (!a.isHidden(parentActivity) && !a.getType().equals("my_location") && !a.isWithoutGps() && !a.getType().equals("waypoint"))
                    builder.include(new LatLng(Double.parseDouble(a.getLatitude()), Double.parseDouble(a.getLongitude())));
            }
            if (parentActivity.myLocation != null)
                builder.include(new LatLng(parentActivity.myLocation.getLatitude(), parentActivity.myLocation.getLongitude()));

            bounds = builder.build();

            int displayX = getResources().getDisplayMetrics().widthPixels;
            int displayY = getResources().getDisplayMetrics().heightPixels;

            // For example, a 1080x1920 screen gives a padding of 324 px on each side.
            int padding = (int) (Math.min(displayX, displayY) * 0.30); // offset from edges of the map 30% of screen
            try {
                // This form of newLatLngBounds takes an explicit size. The height is the measured
                // buttons frame when known, and the full screen height while it is still 0.
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, displayX, parentActivity.buttonsContentFrameHeight != 0 ? parentActivity.buttonsContentFrameHeight : displayY, padding);
                if (parentActivity.rotationOn)
                    googleMap.moveCamera(cu);
                else
                    googleMap.animateCamera(cu);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void locationZoom() {

        try {
            if (parentActivity.myLocation == null)
                return;
            // Zooms to level 17 on the user's fix. Nothing happens without a fix.
            CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(parentActivity.myLocation
                    .getLatitude(), parentActivity.myLocation.getLongitude()), 17);
            if (parentActivity.rotationOn)
                googleMap.moveCamera(cu);
            else
                googleMap.animateCamera(cu);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateMyLocationMarker() {
        if (parentActivity.myLocation == null)
            return;
        if (googleMap == null)
            return;
        LatLng location = new LatLng(parentActivity.myLocation.getLatitude(), parentActivity.myLocation.getLongitude());

        // The old circle is always removed. If the preference is off, none replaces it.
        if (myLocationCircle != null)
            myLocationCircle.remove();

        if (PreferenceManager.getDefaultSharedPreferences(parentActivity).getBoolean("indicator_gps_accuracy", true)) {
            float accuracy = 50;
            if (parentActivity.myLocation != null)
                accuracy = parentActivity.myLocation.getAccuracy();
            CircleOptions aCircle = new CircleOptions();
            aCircle.center(location);
            // The radius is the fix's reported accuracy in metres.
            aCircle.radius(accuracy);
            aCircle.fillColor(Color.parseColor(getString(R.string.myLocationColorTransparent)));
            aCircle.strokeColor(Color.parseColor(getString(R.string.myLocationColorTransparent2)));
            aCircle.strokeWidth(2);
            myLocationCircle = googleMap.addCircle(aCircle);
        }
        // Without the icon only the accuracy circle is drawn.
        if (myLocationBitmap == null)
            return;
        MarkerOptions markerOption = new MarkerOptions();

        if (parentActivity.myLocation != null && myLocationBitmap != null) {
            markerOption = new MarkerOptions();
            markerOption.position(new LatLng(
                    parentActivity.myLocation.getLatitude(),
                    parentActivity.myLocation.getLongitude()));
            markerOption.icon(myLocationBitmap);
            markerOption.anchor(0.5f, 0.8f);
        }
        // When the map itself rotates, the marker is left unrotated because the map bearing
        // already shows the heading.
        if (!parentActivity.rotationOn)
            markerOption.rotation(azimuth);

        if (googleMap != null) {
            if (hereMarker != null) {
                // The new marker is added before the old one is removed, so a marker stays on the
                // map throughout.
                Marker hereMarkerTemp = googleMap.addMarker(markerOption);
                hereMarker.remove();
                hereMarker = hereMarkerTemp;
            } else
                hereMarker = googleMap.addMarker(markerOption);

        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Only animal markers carry an Animal tag. The user's marker has none and is ignored.
        Animal animal = (Animal) marker.getTag();
        if (animal != null) {
            ActivityUtils.openAnimalDetail(parentActivity, animal, parentActivity.receiver.getListOfAllAnimals(), parentActivity.dcontrolPager, parentActivity.dcontrolTabs);
        }
        // Returning true consumes the click, so the map does not run its default marker action.
        return true;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        // Locked because the filtered vectors and azimuth are read and written together here.
        synchronized (this) {
            // Each sample moves the filter 3% toward the new reading. For example, a stored 0 and
            // a reading of 40 give 0.97*0 + 0.03*40 = 1.2, so heading changes settle over many
            // events.
            final float alpha = 0.97f;
            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                mGeomagnetic[0] = alpha * mGeomagnetic[0] + (1 - alpha) * event.values[0];
                mGeomagnetic[1] = alpha * mGeomagnetic[1] + (1 - alpha) * event.values[1];
                mGeomagnetic[2] = alpha * mGeomagnetic[2] + (1 - alpha) * event.values[2];
            }

            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                mGravity[0] = alpha * mGravity[0] + (1 - alpha) * event.values[0];
                mGravity[1] = alpha * mGravity[1] + (1 - alpha) * event.values[1];
                mGravity[2] = alpha * mGravity[2] + (1 - alpha) * event.values[2];
            }

            float R[] = new float[9];
            float I[] = new float[9];
            // This fails while a vector is unusable, such as the initial zeros. The previous
            // azimuth is then kept.
            boolean success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic);
            if (success) {
                float orientation[] = new float[3];
                SensorManager.getOrientation(R, orientation);
                // The azimuth in radians from -π to π becomes degrees, then is shifted into [0,
                // 360). For example, -90 becomes (−90 + 360) % 360 = 270.
                azimuth = ((float) Math.toDegrees(orientation[0]));
                azimuth = (azimuth + 360) % 360;
            }
            // Only accelerometer events trigger a redraw, so the redraw rate follows the
            // accelerometer sampling rate.
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                if (!parentActivity.rotationOn)
                    new RotateMyLocationMarker().execute();
                if (googleMap != null && parentActivity.rotationOn) {
                    rotateMap(azimuth);
                    rotateCompass(azimuth);
                }
            }
        }
    }

    /**
     * Rebuilds the user's marker with the current azimuth. Options are built in the background and
     * swapped on the UI thread. One task starts per accelerometer event while the map is not
     * rotating.
     */
    private class RotateMyLocationMarker extends AsyncTask<Void, Void, Void> {
        MarkerOptions mo;

        @Override
        protected void onPreExecute() {
            // Reset so onPostExecute skips drawing when there is no fix or icon.
            mo = null;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (parentActivity.myLocation != null && myLocationBitmap != null) {
                mo = new MarkerOptions();
                mo.position(new LatLng(
                        parentActivity.myLocation.getLatitude(),
                        parentActivity.myLocation.getLongitude()));
                mo.icon(myLocationBitmap);
                mo.anchor(0.5f, 0.8f);
                mo.rotation(azimuth);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (googleMap != null && mo != null) {
                if (hereMarker != null) {
                    // Add-then-remove keeps a user's marker visible during the swap.
                    Marker hereMarkerTemp = googleMap.addMarker(mo);
                    hereMarker.remove();
                    hereMarker = hereMarkerTemp;
                } else
                    hereMarker = googleMap.addMarker(mo);
            }

        }
    }

    /**
     * Roztáčí kompas
     */
    public void rotateCompass(float ang) {

        // Animates from the previous angle to the negated heading, so the icon turns opposite to
        // the map bearing. For example, headings 30 then 40 animate from -30 to -40. The 100 ms
        // animation plays twice because its repeat count is 1.
        RotateAnimation ra = new RotateAnimation(compassFrom, -ang, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        ra.setDuration(100);
        ra.setRepeatCount(1);
        ra.setInterpolator(new LinearInterpolator());
        // Stored so the next animation starts where this one ends.
        compassFrom = -ang;
        if (compassIcon != null) {
            compassIcon.startAnimation(ra);
        }
    }

    @OnClick(R.id.show_info_button)
    public void onInfoButtonClicked() {
        // Animal icons depend on this flag, so all markers are rebuilt.
        parentActivity.infoOn = !parentActivity.infoOn;
        executeAnimalMarkersTask();
    }

    @OnClick(R.id.receive_rec_button)
    public void onRecuButtonClick() {
        parentActivity.onRecButtonClicked();
    }


}
