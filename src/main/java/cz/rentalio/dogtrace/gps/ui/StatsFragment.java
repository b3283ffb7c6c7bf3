/*
 * Displays one tracked item's live readings and, while a track is recorded or replayed, its track
 * statistics. setAnimal supplies the first item and its index before the view exists; onCreateView
 * binds the views, renders once through updateUI and starts a one-second timer that refreshes only
 * the data-age text. Between onStart and onStop, each UpdatedAnimalsEvent replaces the item with
 * the one at the same index in the filtered list and renders again. onDestroyView clears the
 * bindings and stops the timer.
 */
package cz.rentalio.dogtrace.gps.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.bluetooth.events.UpdatedAnimalsEvent;
import cz.rentalio.dogtrace.gps.models.Animal;
import cz.rentalio.dogtrace.gps.recorder.Recorder;
import cz.rentalio.dogtrace.gps.recorder.TrackPlayer;
import cz.rentalio.dogtrace.gps.recorder.models.Stats;
import cz.rentalio.dogtrace.gps.utils.AnimalDetailUtils;
import cz.rentalio.dogtrace.gps.utils.AnimalUtils;
import cz.rentalio.dogtrace.gps.utils.DisplayMetrics;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StatsFragment extends Fragment {

    /**
     * Item being shown; null until setAnimal is called, and replaced on each update event whose
     * list is long enough.
     */
    Animal animal;
    private Timer timer;
    /**
     * Index into the list left after hidden items are removed, not into the raw event list.
     */
    private int position;
    /**
     * Created in onCreateView; supplies the text formatting and the distance calculator used by
     * updateUI.
     */
    private AnimalDetailUtils utils;

    /**
     * Must be called before the view is created for the first render to show anything; with animal
     * still null, updateUI returns at once and the screen stays unfilled until an update event
     * arrives.
     */
    public void setAnimal(Animal animal, int position) {
        this.animal = animal;
        this.position = position;
    }

    @BindView(R.id.title1) TextView title1;
    @BindView(R.id.title2) TextView title2;

    @BindView(R.id.info_state) TextView infoState;
    @BindView(R.id.info_distance) TextView infoDistance;
    @BindView(R.id.info_speed) TextView infoSpeed;
    @BindView(R.id.info_elevation) TextView infoElevation;
    @BindView(R.id.info_lat) TextView infoLat;
    @BindView(R.id.info_long) TextView infoLong;
    @BindView(R.id.info_rfsignal) TextView infoRfsignal;
    @BindView(R.id.info_gpsaccuracy) TextView infoGpsaccuracy;
    @BindView(R.id.info_battery) TextView infoBattery;
    @BindView(R.id.info_last_signal) TextView infoLastSignal;
    @BindView(R.id.info_barking) TextView infoBarking;

    @BindView(R.id.stats_layout) LinearLayout statsLayout;
    @BindView(R.id.stats_distance) TextView statsDistance;
    @BindView(R.id.stats_time) TextView statsTime;
    @BindView(R.id.stats_avgspeed) TextView statsAvgspeed;
    @BindView(R.id.stats_maxspeed) TextView statsMaxspeed;
    @BindView(R.id.stats_time_stopped) TextView statsTimeStopped;
    @BindView(R.id.stats_time_barking) TextView statsTimeBarking;
    @BindView(R.id.stats_time_running) TextView statsTimeRunning;

    @BindView(R.id.device_id) TextView deviceId;
    @BindView(R.id.animal_icon) ImageView animalIcon;
    @BindView(R.id.animal_text) TextView animalText;

    @BindView(R.id.battery_image) ImageView batteryImage;
    @BindView(R.id.rfsignal_image) ImageView rfsignalImage;
    @BindView(R.id.gps_image) ImageView gpsImage;
    @BindView(R.id.bark_image) ImageView barkImage;

    @BindView(R.id.times_layout_1) LinearLayout timesLayout1;
    @BindView(R.id.times_layout_2) LinearLayout timesLayout2;

    /**
     * Kept from the bind in onCreateView so onDestroyView can release the views.
     */
    Unbinder unbinder;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_stats, container, false);

        // Binding comes before updateUI because updateUI writes straight into the bound fields.
        unbinder = ButterKnife.bind(this, v);

        utils = new AnimalDetailUtils(getContext());
        updateUI();

        timer = new Timer();
        // First run after 1000 ms, then every 1000 ms; a TimerTask runs on the timer's own thread,
        // so the view update is posted to the UI thread.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                getActivity().runOnUiThread(() -> {
                            // Only the data-age line is refreshed per tick; an exception here is
                            // printed and the next tick still runs.
                            try {
                                infoLastSignal.setText(String.format(Locale.getDefault(), "%d s", animal.getAgeOfData(getContext())));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                );
            }
        }, 1000, 1000);//put here time 1000 milliseconds=1 second

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unbinding nulls every bound view field, and cancelling the timer stops further ticks
        // from posting view updates.
        unbinder.unbind();

        timer.cancel();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with onStop, so update events are delivered only while the
        // fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN delivery lets this handler touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAnimalsUpdatedEvent(UpdatedAnimalsEvent event) {
        // Hidden items are removed before indexing, so position counts only the remaining items.
        List<?> animals = AnimalUtils.deleteHiddenAnimals(event.getAnimals(), getContext());
        // If the list is too short, e.g. 3 items with position 3, the current item and display are
        // left unchanged.
        if (position >= animals.size()) return;
        animal = (Animal) animals.get(position);
        updateUI();
    }

    /**
     * Redraws everything from animal and the recorder and player state; called on view creation
     * and on every accepted update.
     */
    private void updateUI() {
        if (animal == null) return;

        Recorder recorder = Recorder.instance(getContext());
        TrackPlayer player = TrackPlayer.instance(getContext());

        // Stats are hidden only when nothing is recording and either no track is loaded or the
        // item is a waypoint. E.g. recorder stopped, track loaded, type hunter shows stats; the
        // same with type waypoint hides them; while recording, even a waypoint shows them.
        if (!recorder.isRunning() && (!player.isLoaded() || animal.getType().equals("waypoint"))) {
            statsLayout.setVisibility(View.GONE);
            title2.setVisibility(View.GONE);
        } else {
            statsLayout.setVisibility(View.VISIBLE);
            title2.setVisibility(View.VISIBLE);

            Stats stats = null;

            try {
                // A running recorder takes precedence over a loaded player.
                if (recorder.isRunning()) {
                    stats = recorder.getStats(animal.getId());
                } else {
                    stats = player.getStats(animal.getId());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Missing stats return from updateUI entirely, so the info rows, icons and visibility
            // settings below keep whatever they showed before.
            if (stats == null) {
                return;
            }

            statsAvgspeed.setText(utils.getDistanceCalculator().getStringValueOfSpeed(stats.getAverageSpeed()));
            statsMaxspeed.setText(utils.getDistanceCalculator().getStringValueOfSpeed(stats.getMaxSpeed()));
            statsTime.setText(utils.formatTime(stats.getTotalTime()));
            statsTimeStopped.setText(utils.formatTime(stats.getTimeStopped()));
            statsTimeBarking.setText(utils.formatTime(stats.getTimeBarking()));
            statsTimeRunning.setText(utils.formatTime(stats.getTimeMoving()));
            statsDistance.setText(utils.getDistanceCalculator().getStringValueOfDistance(stats.getTotalDisatnce(), 0));
        }

        title1.setTextColor(animal.getColor());
        title2.setTextColor(animal.getColor());

        infoState.setText(utils.parseStatus(animal.getStatus()));
        infoDistance.setText(utils.getDistanceCalculator().getDistanceString(animal.getLatitude(), animal.getLongitude()));
        infoSpeed.setText(utils.getDistanceCalculator().getStringValueOfSpeed(animal.getSpeedKmh()));
        infoElevation.setText(utils.parseElevation(animal.getElevation()));
        infoLat.setText(utils.formatLatLng(animal.getLatitude()));
        infoLong.setText(utils.formatLatLng(animal.getLongitude()));
        infoRfsignal.setText(utils.parseSignalStrength(animal.getSignalStrengthPercent()));
        infoGpsaccuracy.setText(utils.parseGPSsignal(animal.getAccuracyOfGPS()));
        infoBattery.setText(utils.parseBatteryState(animal.getBatteryStatus()));
        infoBarking.setText(String.format(Locale.getDefault(), "%d / min", animal.getBarking()));
        infoLastSignal.setText(String.format(Locale.getDefault(), "%d s", animal.getAgeOfData(getContext())));


        animalText.setText(animal.getName());

        // Both time rows start hidden on every render and are shown again only for type dog in the
        // switch below.
        timesLayout1.setVisibility(View.GONE);
        timesLayout2.setVisibility(View.GONE);

        // Types are compared as strings; waypoint hides the status, signal, battery, speed and
        // data-age rows (through their parent or grandparent containers) and all four indicator
        // images, while any other type shows them, with the barking row, bark image and time rows
        // shown only for dog.
        switch (animal.getType()){
            case "waypoint":
                ((View) infoState.getParent()).setVisibility(View.GONE);
                ((View) infoRfsignal.getParent().getParent()).setVisibility(View.GONE);
                ((View) infoBattery.getParent().getParent()).setVisibility(View.GONE);

                ((View) infoSpeed.getParent()).setVisibility(View.GONE);
                ((View) infoLastSignal.getParent().getParent()).setVisibility(View.GONE);

                gpsImage.setVisibility(View.GONE);
                barkImage.setVisibility(View.GONE);
                batteryImage.setVisibility(View.GONE);
                rfsignalImage.setVisibility(View.GONE);
                break;
            default:
                ((View) infoState.getParent()).setVisibility(View.VISIBLE);
                ((View) infoRfsignal.getParent().getParent()).setVisibility(View.VISIBLE);
                ((View) infoBattery.getParent().getParent()).setVisibility(View.VISIBLE);

                ((View) infoSpeed.getParent()).setVisibility(View.VISIBLE);
                ((View) infoLastSignal.getParent().getParent()).setVisibility(View.VISIBLE);

                gpsImage.setVisibility(View.VISIBLE);
                if (animal.getType().equals("dog")) {
                    barkImage.setVisibility(View.VISIBLE);
                    ((View) infoBarking.getParent()).setVisibility(View.VISIBLE);
                    timesLayout1.setVisibility(View.VISIBLE);
                    timesLayout2.setVisibility(View.VISIBLE);

                } else {
                    barkImage.setVisibility(View.GONE);
                    ((View) infoBarking.getParent()).setVisibility(View.GONE);
                }
                batteryImage.setVisibility(View.VISIBLE);
                rfsignalImage.setVisibility(View.VISIBLE);
        }

        // Runs after the switch so that during playback the data-age row stays hidden whatever the
        // type.
        if (player.isLoaded()) {
            ((View) infoLastSignal.getParent().getParent()).setVisibility(View.GONE);
        }

        // Barking levels 0 to 4 each pick their own image; any other value falls back to level 0.
        switch (animal.getBarkingValue()) {
            case 0: barkImage.setBackground(getResources().getDrawable(R.drawable.ic_barking_0));
                break;
            case 1: barkImage.setBackground(getResources().getDrawable(R.drawable.ic_barking_1));
                break;
            case 2: barkImage.setBackground(getResources().getDrawable(R.drawable.ic_barking_2));
                break;
            case 3: barkImage.setBackground(getResources().getDrawable(R.drawable.ic_barking_3));
                break;
            case 4: barkImage.setBackground(getResources().getDrawable(R.drawable.ic_barking_4));
                break;
            default:barkImage.setBackground(getResources().getDrawable(R.drawable.ic_barking_0));
                break;
        }

        // Battery status uses the same 0 to 4 mapping, with level 0 as the fallback.
        switch (animal.getBatteryStatus()) {
            case 0: batteryImage.setBackground(getResources().getDrawable(R.drawable.ic_battery_0));
                break;
            case 1: batteryImage.setBackground(getResources().getDrawable(R.drawable.ic_battery_1));
                break;
            case 2: batteryImage.setBackground(getResources().getDrawable(R.drawable.ic_battery_2));
                break;
            case 3: batteryImage.setBackground(getResources().getDrawable(R.drawable.ic_battery_3));
                break;
            case 4: batteryImage.setBackground(getResources().getDrawable(R.drawable.ic_battery_4));
                break;
            default:batteryImage.setBackground(getResources().getDrawable(R.drawable.ic_battery_0));
                break;
        }

        int accuracyOfGPS = animal.getAccuracyOfGPS();

        // Larger accuracy values give fewer bars: 20 and up gives gps_0, 13 to 19 gps_1, 6 to 12
        // gps_2, below 6 gps_3; e.g. 15 gives gps_1.
        if (accuracyOfGPS >= 20) {
            gpsImage.setBackground(getResources().getDrawable(R.drawable.ic_gps_0));
        } else if(accuracyOfGPS >= 13) {
            gpsImage.setBackground(getResources().getDrawable(R.drawable.ic_gps_1));
        } else if(accuracyOfGPS >= 6) {
            gpsImage.setBackground(getResources().getDrawable(R.drawable.ic_gps_2));
        } else {
            gpsImage.setBackground(getResources().getDrawable(R.drawable.ic_gps_3));
        }

        int signalStrengthPercent = animal.getSignalStrengthPercent();

        // Signal percent bands: 75 and up gives rf_3, 50 to 74 rf_2, 25 to 49 rf_1, below 25 rf_0;
        // e.g. 60 gives rf_2.
        if (signalStrengthPercent >= 75) {
            rfsignalImage.setBackground(getResources().getDrawable(R.drawable.ic_rf_3));
        } else if (signalStrengthPercent >= 50) {
            rfsignalImage.setBackground(getResources().getDrawable(R.drawable.ic_rf_2));
        } else if (signalStrengthPercent >= 25) {
            rfsignalImage.setBackground(getResources().getDrawable(R.drawable.ic_rf_1));
        } else {
            rfsignalImage.setBackground(getResources().getDrawable(R.drawable.ic_rf_0));
        }

        // Icon chosen by type and status: a bird moving or stopped gets the bird icon, a dog
        // stopped or moving its own icon, waypoint and hunter theirs, and anything else, including
        // a bird or dog with another status, the stopped-dog icon.
        Drawable d = (animal.getType().equals("bird") && animal.getStatus().equals("moving"))
                ? ContextCompat.getDrawable(getContext(), R.drawable.ic_bird)
                : (animal.getType().equals("bird") && animal.getStatus().equals("stopped"))
                ? ContextCompat.getDrawable(getContext(), R.drawable.ic_bird)
                : (animal.getType().equals("dog") && animal.getStatus().equals("stopped"))
                ? ContextCompat.getDrawable(getContext(), R.drawable.ic_dog_stopped)
                : (animal.getType().equals("dog") && animal.getStatus().equals("moving"))
                ? ContextCompat.getDrawable(getContext(), R.drawable.ic_dog_running)
                : animal.getType().equals("waypoint")
                ? ContextCompat.getDrawable(getContext(),R.drawable.ic_place)
                : animal.getType().equals("hunter")
                ? ContextCompat.getDrawable(getContext(),R.drawable.ic_person)
                : ContextCompat.getDrawable(getContext(), R.drawable.ic_dog_stopped);

        animalIcon.setImageDrawable(d);

        // Padding is reset to 0 for other types so that padding set while showing a waypoint or
        // hunter does not carry over when the item at this index changes type.
        if (animal.getType().equals("waypoint") || animal.getType().equals("hunter")) {
            int padding = (int) DisplayMetrics.getDpValue(6);
            animalIcon.setPadding(padding, padding, padding, padding);
        } else {
            animalIcon.setPadding(0, 0, 0, 0);
        }
    }
}
