/*
 * Shows live and recorded details for one tracked device, a Collar, on a stats screen. The owner
 * calls setAnimal before the view is created. onCreateView binds the views, fills them through
 * updateUI and starts a one-second timer that refreshes only the last-signal age. While started,
 * the fragment listens to BluetoothInputManager and, on each collar list update, re-reads its
 * collar and redraws. updateUI chooses which rows and icons to show from the device type and from
 * whether a recording or track playback is running, and updateStatsUI pulls the running statistics
 * from whichever of the two is active.
 */
package cz.rentalio.dogtrace.gps.recording.stats;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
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
import cz.rentalio.dogtrace.gps.location.utils.LocationUtils;
import cz.rentalio.dogtrace.gps.mainui.utils.PopupMenuBuilder;
import cz.rentalio.dogtrace.gps.mainui.utils.Utils;
import cz.rentalio.dogtrace.gps.recording.player.TrackPlayer;
import cz.rentalio.dogtrace.gps.recording.recorder.Recorder;
import cz.rentalio.dogtrace.gps.recording.utils.StatsCounter;
import cz.rentalio.dogtrace.gps.settings.Settings;
import cz.rentalio.dogtrace.gps.settings.model.device.DeviceSettings;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class StatsFragment extends Fragment implements BluetoothDataUpdate {

    @BindView(R.id.title1)
    TextView title1;
    @BindView(R.id.title2)
    TextView title2;
    @BindView(R.id.title3)
    TextView title3;
    @BindView(R.id.dbg)
    View dbg;
    @BindView(R.id.scrollview)
    ScrollView scrollview;

    @BindView(R.id.animal_icon)
    ImageView animalIcon;
    @BindView(R.id.animal_text)
    TextView animalText;
    @BindView(R.id.battery_image)
    ImageView batteryImage;
    @BindView(R.id.rfsignal_image)
    ImageView rfsignalImage;
    @BindView(R.id.bark_image)
    ImageView barkImage;
    @BindView(R.id.gps_image)
    ImageView gpsImage;
    @BindView(R.id.device_id)
    TextView deviceId;

    @BindView(R.id.info_id)
    TextView infoId;

    // columns left
    @BindView(R.id.info_state)
    TextView infoState;
    @BindView(R.id.info_distance)
    TextView infoDistance;
    @BindView(R.id.info_speed)
    TextView infoSpeed;
    @BindView(R.id.info_elevation)
    TextView infoElevation;
    @BindView(R.id.info_barking)
    TextView infoBarking;

    // columns right
    @BindView(R.id.info_lat)
    TextView infoLat;
    @BindView(R.id.info_long)
    TextView infoLong;
    @BindView(R.id.info_rfsignal)
    TextView infoRfsignal;
    @BindView(R.id.info_battery)
    TextView infoBattery;
    @BindView(R.id.info_gpsaccuracy)
    TextView infoGpsaccuracy;
    @BindView(R.id.info_last_signal)
    TextView infoLastSignal;

    @BindView(R.id.coordinates)
    View coordinates;

    @BindView(R.id.coordinates_icon)
    View coordinatesIcon;


    // tracks
    @BindView(R.id.stats_layout_actual)
    ViewGroup statsLayoutActual;
    @BindView(R.id.stats_layout_actual_content)
    ViewGroup statsLayoutActualContent;

    @BindView(R.id.stats_time_c)
    TextView statsTimeC;
    @BindView(R.id.stats_distance_c)
    TextView statsDistanceC;
    @BindView(R.id.stats_avgspeed_c)
    TextView statsAvgspeedC;
    @BindView(R.id.stats_maxspeed_c)
    TextView statsMaxspeedC;
    @BindView(R.id.stats_time_stopped_c)
    TextView statsTimeStoppedC;
    @BindView(R.id.stats_time_running_c)
    TextView statsTimeRunningC;
    @BindView(R.id.stats_time_barking_c)
    TextView statsTimeBarkingC;

    @BindView(R.id.times_layout_1)
    LinearLayout timesLayout1;
    @BindView(R.id.times_layout_2)
    LinearLayout timesLayout2;


    /**
     * Collar shown by this screen; replaced with the manager's current instance on each list
     * update, and null until setAnimal runs, in which case updateUI does nothing.
     */
    Collar animal;
    /**
     * Only used to skip live list updates for the item at position 0.
     */
    private int position;

    Unbinder unbinder;

    private FormatUtils utils;

    /**
     * Started in onCreateView and cancelled in onDestroyView, so each view lifetime owns one
     * timer.
     */
    private Timer timer;

    public void setAnimal(Collar animal, int position) {
        this.animal = animal;
        this.position = position;

        // During track playback the device color is taken from the playback info's device config,
        // overriding the collar's own color; onResume does not reload settings in that mode, so
        // this color stays.
        try {
            if (TrackPlayer.Companion.isEnabled()) {
                animal.setColor(TrackPlayer.Companion.getInfo().getDevicesConfig().get(animal.getDeviceId()).getColor());
            }
        } catch (Exception e) {
            // keep the current color when the track has no config for this device
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stats, container, false);
        // Binding has to happen before updateUI, which writes to the bound views; the returned
        // Unbinder is released in onDestroyView.
        unbinder = ButterKnife.bind(this, view);

        // Created before updateUI and the timer, which both format through it.
        utils = new FormatUtils(getContext());

        updateUI();

        // The TimerTask runs on the timer's own thread after a 1000 ms delay and then every 1000
        // ms, so view work is posted to the UI thread. The activity is checked again inside the
        // posted block because the fragment may be detached between posting and running. Any
        // exception there is printed, and the next tick tries again.
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if(getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        try {
                            if(getActivity() != null) {
                                // The age is scaled by 1000 before formatting, the same call
                                // updateUI makes, so both show the same text.
                                infoLastSignal.setText(utils.formatTime(animal.getAgeOfData(getActivity()) * 1000, 60000000L));
                            }
                        } catch(Exception ex) {
                            ex.printStackTrace();
                        }
                    });
                }
            }
        } ,1000 ,1000);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Outside playback the name and color are reloaded from saved device settings, so edits
        // made elsewhere show up on return; without settings for the device the current values
        // stay.
        if(!TrackPlayer.Companion.isEnabled()) {
            // reset name of animal on resume
            if (animal == null) return;
            DeviceSettings deviceSettings = Settings.get().getDeviceSettings(getContext(), animal.getDeviceId());
            if (deviceSettings != null) {
                animal.setName(deviceSettings.getName());
                animal.setColor(deviceSettings.getColor());
            }
        }
        updateUI();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the view fields, and cancelling the timer stops further ticks from
        // touching them.
        unbinder.unbind();

        timer.cancel();
        timer.purge();
    }

    @Override
    public void onStart() {
        // The listener is registered only between onStart and onStop, so updates arrive only while
        // the fragment is started.
        super.onStart();
        // register listener
        BluetoothInputManager.getListeners().add(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // un-register listener
        BluetoothInputManager.getListeners().remove(this);
    }

    @Override
    public void onCollarsUpdated(ArrayList<Collar> collars) {

        // The callback may come from another thread, so the collar swap and redraw run on the UI
        // thread; any exception thrown by the lookup or redraw is printed.
        getActivity().runOnUiThread(() -> {
            if(position == 0) return; // the item at position 0 is not updated
            try {

                // The collar is looked up again by device id rather than taken from the passed
                // list, so it refers to the manager's current instance.
                animal = BluetoothInputManager.getCollar(animal.getDeviceId()); // update our pointer
                updateUI();
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        });

    }

    /**
     * Single-collar, clear and hand events are ignored; only full collar list updates redraw this
     * screen.
     */
    @Override
    public void onCollarUpdated(Collar collar) {

    }

    @Override
    public void onCollarsCleared() {

    }

    @Override
    public void onHandUpdated(Hand hand) {

    }

    private void updateStatsUI() {
        StatsCounter.Stats stats ;
        // Playback takes precedence over recording, and with neither active the stats rows are
        // left as they are. Stats are kept per device id in the active source.
        if(TrackPlayer.Companion.isServiceRunning()) {
            stats = TrackPlayer.Companion.getActualStats().get(animal.getDeviceId());
        } else if(Recorder.Companion.instance(getContext()).isRunning()) {
            stats = Recorder.Companion.instance(getContext()).getRecord().getStatsCounter().get(animal.getDeviceId());
        } else {
            return;
        }

        // Any exception while reading stats or writing the fields is printed, and the fields not
        // reached yet keep their previous text.
        try {
            // A null view means the views were already unbound, so nothing is written.
            if (statsAvgspeedC == null) return;

            // Speeds and distance go through the distance calculator, while times use the static
            // FormatUtils.formatTime.
            statsAvgspeedC.setText(utils.getDistanceCalculator().getStringValueOfSpeed(stats.getAvarageSpeed()));
            statsMaxspeedC.setText(utils.getDistanceCalculator().getStringValueOfSpeed(stats.getMaximumSpeed()));

            statsTimeC.setText(FormatUtils.formatTime(stats.getTotalTime()));
            statsTimeStoppedC.setText(FormatUtils.formatTime(stats.getStandingTime()));
            statsTimeBarkingC.setText(FormatUtils.formatTime(stats.getBarkingTime()));
            statsTimeRunningC.setText(FormatUtils.formatTime(stats.getMovementTime()));

            statsDistanceC.setText(utils.getDistanceCalculator().getStringValueOfLength(stats.getTotalDistance(),0));
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    private void updateUI() {
        if (animal == null) return;
        // A detached fragment has no context, and the settings, recorder and resources used below
        // all need one.
        if(getContext() == null) return;

        Recorder recorder = Recorder.Companion.instance(getContext());

        // Without valid coordinates the coordinates row loses its icon, ripple and click handler;
        // otherwise tapping it opens a popup to open the position elsewhere or share it.
        if (LocationUtils.isCoordinatesInvalid(animal.getLatLng())) {
            coordinatesIcon.setVisibility(View.INVISIBLE);
            coordinates.setBackground(null);
            coordinates.setOnClickListener(null);
        } else {
            coordinatesIcon.setVisibility(View.VISIBLE);
            KotlinExtensionsKt.setBackgroundRipple(coordinates);
            coordinates.setOnClickListener((v) -> {
                PopupMenuBuilder builder = new PopupMenuBuilder(getContext(), coordinatesIcon)
                        .addItem(getString(R.string.device_detail_openin), () -> {
                            Utils.Intent.openLatLng(getContext(), animal.getLatLng(), animal.getName(getContext()));
                        })
                        .addItem(getString(R.string.device_detail_share), () -> {
                            // Locale.ENGLISH keeps a dot as decimal separator whatever the device
                            // language; for latitude 50.1234567 and longitude 14.5 the shared text
                            // is "50.123457 14.500000".
                            Utils.Intent.share(getContext(), String.format(Locale.ENGLISH, "%.6f %.6f", animal.getLatLng().latitude, animal.getLatLng().longitude));
                        });
                builder.build().show();
            });
        }

        // && binds tighter than ||, so the stats block is hidden when neither recording nor
        // playback runs, and always for a waypoint. For example, a dog during recording shows it,
        // and a waypoint during playback does not.
        if(!recorder.isRunning() && !TrackPlayer.Companion.isServiceRunning() || animal.getType().equals("waypoint")) {
            statsLayoutActual.setVisibility(View.GONE);
            title2.setVisibility(View.GONE);
        } else {
            updateStatsUI();
            statsLayoutActual.setVisibility(View.VISIBLE);
            title2.setVisibility(View.VISIBLE);
        }

        title1.setTextColor(animal.getColor());
        title2.setTextColor(animal.getColor());
        title3.setTextColor(animal.getColor());

        infoState.setText(utils.parseStatus(animal.getStatus()));
        infoDistance.setText(utils.getDistanceCalculator().getDistanceString(animal.getLatitude(), animal.getLongitude()));
        infoSpeed.setText(utils.getDistanceCalculator().getStringValueOfSpeed(animal.getSpeedKmh()));
        infoElevation.setText(utils.parseElevation(animal.getElevation()));

        infoLat.setText(utils.formatLatLng(animal.getLatitude()));
        infoLong.setText(utils.formatLatLng(animal.getLongitude()));
        // Signal strength is formatted together with the device's saved settings, the same lookup
        // onResume uses.
        infoRfsignal.setText(utils.parseSignalStrength(animal.getSignalInPercent(getContext()), Settings.get().getDeviceSettings(getContext(),animal.getDeviceId())));
        infoGpsaccuracy.setText(utils.parseGPSsignal(animal.getPositionAccuracyInMeters()));
        infoBattery.setText(animal.getBattery().getStringRes());
        infoBarking.setText(String.format(Locale.getDefault(), "%d / min" ,animal.getBarkingRaw()));
        infoLastSignal.setText(utils.formatTime(animal.getAgeOfData(getContext()) * 1000, 60000000L));

        animalText.setText(animal.getName(getContext()));

        // Both time rows are hidden first and only the dog branch below shows them again, so they
        // appear only for dogs.
        timesLayout1.setVisibility(View.GONE);
        timesLayout2.setVisibility(View.GONE);

        if(Settings.get().getDebug().isCollarDeviceIdName()) {
            infoId.setVisibility(View.VISIBLE);
            dbg.setVisibility(View.VISIBLE);
            infoId.setText(MessageFormat.format("{0}", animal.getDeviceId()));
        }

        // Rows are toggled through the TextView's parent or grandparent, so these casts depend on
        // how deeply each TextView is nested in the layout. A waypoint hides its state, speed,
        // elevation, signal, battery and last-signal rows and the status icons. "hunter" and every
        // other type fall into default, where only "dog" also gets the barking and time rows.
        switch (animal.getType()) {
            case "waypoint":

                ((View)infoState.getParent()).setVisibility(View.GONE);
                ((View)infoRfsignal.getParent().getParent()).setVisibility(View.GONE);
                ((View)infoBattery.getParent().getParent()).setVisibility(View.GONE);
                ((View)infoSpeed.getParent()).setVisibility(View.GONE);
                ((View)infoLastSignal.getParent().getParent()).setVisibility(View.GONE);
                ((View)infoElevation.getParent().getParent()).setVisibility(View.GONE);
                gpsImage.setVisibility(View.GONE);
                barkImage.setVisibility(View.GONE);
                batteryImage.setVisibility(View.GONE);
                rfsignalImage.setVisibility(View.GONE);
                batteryImage.setVisibility(View.GONE);

                break;
            case "hunter":
            default:
                ((View)infoState.getParent()).setVisibility(View.VISIBLE);
                ((View)infoRfsignal.getParent().getParent()).setVisibility(View.VISIBLE);
                ((View)infoBattery.getParent().getParent()).setVisibility(View.VISIBLE);
                ((View)infoSpeed.getParent()).setVisibility(View.VISIBLE);
                ((View)infoLastSignal.getParent().getParent()).setVisibility(View.VISIBLE);

                gpsImage.setVisibility(View.VISIBLE);
                if (animal.getType().equals("dog")) {
                    barkImage.setVisibility(View.VISIBLE);
                    ((View)infoBarking.getParent()).setVisibility(View.VISIBLE);
                    timesLayout1.setVisibility(View.VISIBLE);
                    timesLayout2.setVisibility(View.VISIBLE); // stats are enabled only for dogs
                } else {
                    barkImage.setVisibility(View.GONE);
                    ((View)infoBarking.getParent()).setVisibility(View.GONE);
                }
                batteryImage.setVisibility(View.VISIBLE);
                rfsignalImage.setVisibility(View.VISIBLE);
        }

        // During playback the last-signal row is hidden for every type, after the switch may have
        // shown it.
        if(TrackPlayer.Companion.isServiceRunning()) {
            ((View) infoLastSignal.getParent().getParent()).setVisibility(View.GONE);
        }

        // Icons come from the collar's current barking, battery, accuracy and signal states; they
        // are set even when the switch hid them.
        barkImage.setBackground(getResources().getDrawable(animal.getBarking().getIcon()));
        batteryImage.setBackground(getResources().getDrawable(animal.getBattery().getIcon()));
        gpsImage.setBackground(getResources().getDrawable(animal.getPositionAccuracy().getIcon()));

        rfsignalImage.setBackground(getResources().getDrawable(animal.getSignal(getContext()).getIcon()));
        animalIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), animal.getIcon(getContext())));

        // paddings for imageview
        if (animal.getType().equals("waypoint") || animal.getType().equals("hunter")) {
            // Waypoint and hunter icons get 6 dp padding on each side, and other types are set
            // explicitly to zero.
            int padding = Utils.UI.dp(6);
            animalIcon.setPadding(padding, padding, padding, padding);
        } else {
            animalIcon.setPadding(0, 0, 0, 0);
        }
    }


}
