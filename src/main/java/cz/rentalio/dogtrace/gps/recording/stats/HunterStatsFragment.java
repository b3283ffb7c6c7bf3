/*
 * Shows the hunter's own position details (coordinates, elevation, speed, accuracy, battery) and,
 * while a recording or playback runs, a card of track statistics. When TrackPlayer is enabled,
 * data comes from BluetoothInputManager's simulated location, which serves as both the location
 * and the hand object; otherwise it comes from LocationManager and the Bluetooth hand unit. The
 * fragment is registered as a listener between onStart and onStop. Each callback stores new data
 * and posts updateUI to the main looper, so view changes always run on the main thread.
 */
package cz.rentalio.dogtrace.gps.recording.stats;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cz.rentalio.dogtrace.gps.KotlinExtensionsKt;
import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.bluetooth.data.BluetoothInputManager;
import cz.rentalio.dogtrace.gps.bluetooth.data.models.Collar;
import cz.rentalio.dogtrace.gps.bluetooth.data.models.Hand;
import cz.rentalio.dogtrace.gps.bluetooth.events.BluetoothDataUpdate;
import cz.rentalio.dogtrace.gps.location.LocationManager;
import cz.rentalio.dogtrace.gps.location.model.LocationData;
import cz.rentalio.dogtrace.gps.location.utils.LocationUtils;
import cz.rentalio.dogtrace.gps.mainui.utils.PopupMenuBuilder;
import cz.rentalio.dogtrace.gps.mainui.utils.Utils;
import cz.rentalio.dogtrace.gps.recording.player.TrackPlayer;
import cz.rentalio.dogtrace.gps.recording.recorder.Recorder;
import cz.rentalio.dogtrace.gps.recording.utils.StatsCounter;
import cz.rentalio.dogtrace.gps.settings.Settings;
import cz.rentalio.dogtrace.gps.settings.model.device.HunterSettings;

import java.util.ArrayList;
import java.util.Locale;

public class HunterStatsFragment extends Fragment implements LocationManager.LocationListener, BluetoothDataUpdate {

    @BindView(R.id.scrollview)
    ScrollView scrollview;
    @BindView(R.id.coordinates)
    View coordinates;

    @BindView(R.id.info_long)
    TextView infoLong;
    @BindView(R.id.info_lat)
    TextView infoLat;
    @BindView(R.id.info_elevation)
    TextView infoElevation;
    @BindView(R.id.info_compass)
    TextView infoCompass;
    @BindView(R.id.info_gpsaccuracy)
    TextView infoGpsaccuracy;
    @BindView(R.id.info_speed)
    TextView infoSpeed;
    @BindView(R.id.animal_icon)
    ImageView animalIcon;
    @BindView(R.id.animal_text)
    TextView animalText;
    @BindView(R.id.device_id)
    TextView deviceId;
    @BindView(R.id.battery_image)
    ImageView batteryImage;
    @BindView(R.id.gps_image)
    ImageView gpsImage;
    @BindView(R.id.status_layout)
    LinearLayout statusLayout;
    @BindView(R.id.info_state)
    TextView infoState;
    @BindView(R.id.info_battery)
    TextView infoBattery;
    @BindView(R.id.old_version)
    TextView oldVersion;
    @BindView(R.id.stats_maxspeed_c)
    TextView statsMaxspeedC;
    @BindView(R.id.stats_avgspeed_c)
    TextView statsAvgspeedC;
    @BindView(R.id.stats_time_c)
    TextView statsTimeC;
    @BindView(R.id.stats_distance_c)
    TextView statsDistanceC;
    @BindView(R.id.coordinates_icon)
    View coordinatesIcon;
    @BindView(R.id.stats_layout_actual_content)
    ViewGroup statsLayoutActualContent;
    @BindView(R.id.stats_layout_actual)
    ViewGroup statsLayoutActual;
    @BindView(R.id.title2)
    TextView title2;
    @BindView(R.id.title3)
    TextView title3;

    /**
     * Location shown on screen; it stays null until an initial value or update arrives, and
     * updateUI does nothing while it is null.
     */
    LocationData locationData;
    /**
     * Hand unit data used for elevation and battery; when null, elevation falls back to the phone
     * location and the battery views are left unchanged.
     */
    private Hand hand;

    private Unbinder unbinder;
    private FormatUtils utils;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stats_hunter, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Must exist before updateUI runs below, since every formatted value goes through it.
        utils = new FormatUtils(getContext());

        // During playback the same simulated object is assigned to both fields. If no simulated
        // location exists yet, both fields stay unset and the first updateUI returns early.
        if (TrackPlayer.Companion.isEnabled()) {
            if (BluetoothInputManager.getSimulatedLocation() != null) {
                locationData = BluetoothInputManager.getSimulatedLocation();

                hand = BluetoothInputManager.getSimulatedLocation();
                Log.d("hadnupdate", "getSimulatedLocation: " + hand.toString());
            }

        } else {
            locationData = LocationManager.INSTANCE.getLastLocationData();

            hand = BluetoothInputManager.getHand();
            Log.d("hadnupdate", "getHand: " + hand.toString());
        }

        // Renders cached data immediately, because listener callbacks start only after onStart
        // registers the fragment.
        updateUI();

        return view;
    }

    @Override
    public void onHunterLocationUpdated(LocationData locationData) {
        // During playback the live location passed in is ignored and the simulated one is read
        // instead, so the screen follows the replayed track.
        if (TrackPlayer.Companion.isEnabled() && BluetoothInputManager.getSimulatedLocation() != null) {
            this.locationData = BluetoothInputManager.getSimulatedLocation();

            hand = BluetoothInputManager.getSimulatedLocation();
            Log.d("hadnupdate", "onCollarsUpdated: " + hand.toString());
        } else {
            this.locationData = locationData;
        }

        HunterStatsFragment fragment = this;
        new Handler(Looper.getMainLooper()).post(() -> fragment.updateUI());
    }

    @Override
    public void onCollarsUpdated(ArrayList<Collar> collars) {
        // Collar updates only serve as a refresh trigger during playback, picking up the current
        // simulated position; outside playback they are ignored.
        if (TrackPlayer.Companion.isEnabled() && BluetoothInputManager.getSimulatedLocation() != null) {
            this.locationData = BluetoothInputManager.getSimulatedLocation();

            hand = BluetoothInputManager.getSimulatedLocation();
            Log.d("hadnupdate", "onCollarsUpdated: " + hand.toString());

            HunterStatsFragment fragment = this;
            new Handler(Looper.getMainLooper()).post(() -> fragment.updateUI());
        }
    }

    @Override
    public void onHandUpdated(Hand hand) {
        // Live hand data is dropped during playback so it cannot overwrite the simulated hand.
        if (!TrackPlayer.Companion.isEnabled()) {
            this.hand = hand;

            Log.d("hadnupdate", "onHandUpdated: " + hand.toString());

            HunterStatsFragment fragment = this;
            new Handler(Looper.getMainLooper()).post(() -> fragment.updateUI());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbinding, the bound view fields are cleared; updateUI checks coordinates for null
        // because posted updates can still arrive afterwards.
        unbinder.unbind();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with removal in onStop, so no callbacks or posted redraws start
        // while the fragment is stopped.
        LocationManager.INSTANCE.addListener(this);
        BluetoothInputManager.getListeners().add(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        LocationManager.INSTANCE.removeListener(this);
        BluetoothInputManager.getListeners().remove(this);
    }

    private void updateStatsUI() {
        StatsCounter.Stats st;
        // Playback takes precedence over recording when both report running; the same key, -4, is
        // read from either stats source.
        if (TrackPlayer.Companion.isServiceRunning()) {
            st = TrackPlayer.Companion.getActualStats().get(-4);
        } else if (Recorder.Companion.instance(getContext()).isRunning()) {
            st = Recorder.Companion.instance(getContext()).getRecord().getStatsCounter().get(-4);
        } else {
            // With neither source running, the stats views keep whatever text they had before.
            return;
        }

        try {
            statsAvgspeedC.setText(utils.getDistanceCalculator().getStringValueOfSpeed(st.getAvarageSpeed()));
            statsMaxspeedC.setText(utils.getDistanceCalculator().getStringValueOfSpeed(st.getMaximumSpeed()));

            statsTimeC.setText(FormatUtils.formatTime(st.getTotalTime()));
            statsDistanceC.setText(utils.getDistanceCalculator().getStringValueOfLength(st.getTotalDistance(), 0));


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates UI with info from last location
     */
    private void updateUI() {
        if (locationData == null) {
            return;
        }

        // A posted update can run after the fragment is detached, when no context is available.
        if (getContext() == null) return;

        HunterSettings animal = locationData.getSettings(getContext());
        Recorder recorder = Recorder.Companion.instance(getContext());

        // Views are missing before binding or after onDestroyView; this check stops all view
        // access below.
        if (coordinates == null) {
            return;
        }

        // Invalid coordinates remove the ripple, the icon and the click handler, so no open or
        // share menu can be shown.
        if (LocationUtils.isCoordinatesInvalid(locationData.getLatLng())) {
            coordinatesIcon.setVisibility(View.INVISIBLE);
            coordinates.setBackground(null);
            coordinates.setOnClickListener(null);
        } else {
            coordinatesIcon.setVisibility(View.VISIBLE);
            KotlinExtensionsKt.setBackgroundRipple(coordinates);
            // The menu actions read locationData when they are tapped, so they use the latest
            // location rather than the one from this bind. Sharing sends latitude then longitude
            // with 6 decimals and dot separators.
            coordinates.setOnClickListener(v -> {
                new PopupMenuBuilder(getContext(), coordinatesIcon)
                        .addItem(getString(R.string.device_detail_coordinates_openin), () -> {
                            Utils.Intent.openLatLng(getContext(), locationData.getLatLng(), getString(R.string.device_detail_coordinates_openin_hunter));
                        })
                        .addItem(getString(R.string.device_detail_coordinates_share), () -> {
                            Utils.Intent.share(getContext(), String.format(Locale.ENGLISH, "%.6f %.6f",
                                    locationData.getLatLng().latitude,
                                    locationData.getLatLng().longitude));
                        }).build().show();
            });
        }

        //vykresleni card s plnou statistikou
        try {
            // The card is shown only during recording or playback, and is hidden in playback when
            // its info reports V1 stats. Any exception while checking also hides it.
            if (recorder.isRunning() || TrackPlayer.Companion.isServiceRunning()) {
                updateStatsUI();

                if (TrackPlayer.Companion.isServiceRunning() && TrackPlayer.Companion.getInfo().getV1Stats() == true) {
                    statsLayoutActual.setVisibility(View.GONE);
                } else {
                    statsLayoutActual.setVisibility(View.VISIBLE);
                }
            } else {
                //schovat stats
                statsLayoutActual.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            statsLayoutActual.setVisibility(View.GONE);
        }

        // Both titles take the color from the settings that locationData resolves.
        title2.setTextColor(animal.getColor());
        title3.setTextColor(animal.getColor());

        //update location info
        if (locationData != null && locationData.getLatLng() != null) {
            // The provider label reflects LocationManager's current provider; the debug
            // fake-location setting overrides it with "fake" just after.
            infoState.setText(getString(LocationManager.INSTANCE.getActualProvider() == LocationManager.Provider.HAND ? R.string.device_detail_location_provider_hand : R.string.device_detail_location_provider_phone));

            infoSpeed.setText(utils.getDistanceCalculator().getStringValueOfSpeed(locationData.getSpeedKmh()));

            if (Settings.get().getDebug().isFakeLocation()) {
                infoState.setText("fake");
            }

            // Hand elevation is preferred; a missing hand or a zero value falls back to the phone
            // location, and parseElevation shows "---" if that is zero too.
            if (hand == null || hand.getElevation() == 0) {
                infoElevation.setText(utils.parseElevation(locationData.getElevation()));
            } else {
                infoElevation.setText(utils.parseElevation(hand.getElevation()));
            }


            // Coordinates pass through String.valueOf so formatLatLng can match its sentinel text
            // and zero before formatting.
            infoLat.setText(utils.formatLatLng(String.valueOf(locationData.getLatLng().latitude)));
            infoLong.setText(utils.formatLatLng(String.valueOf(locationData.getLatLng().longitude)));
            infoGpsaccuracy.setText(utils.parseGPSsignal(locationData.getPositionAccuracyInMeters()));

            // Without hand data the battery text and image are not touched and keep earlier
            // content.
            if (hand != null) {
                infoBattery.setText(hand.getBatteryStatus().getStringRes());
                batteryImage.setBackground(getResources().getDrawable(hand.getBatteryStatus().getIcon()));
            }


            animalText.setText(animal.getName());
            gpsImage.setBackground(getResources().getDrawable(locationData.getPositionAccuracy().getIcon()));

            // The compass label shows whether azimuth is taken from location or from the compass,
            // according to settings.
            infoCompass.setText(getString(Settings.get().getCompass().isAzimuthFromLocation(getContext()) ? R.string.device_detail_compass_localization : R.string.device_detail_compass_compass));
        }
    }

    /**
     * Single-collar and clear events do not affect this screen.
     */
    @Override
    public void onCollarUpdated(Collar collar) {
    }

    @Override
    public void onCollarsCleared() {
    }
}
