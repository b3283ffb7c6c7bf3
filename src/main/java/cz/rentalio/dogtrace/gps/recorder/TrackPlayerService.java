/*
 * Replays a recorded GeoJSON track as a background service, as though the collars were live. A 200
 * ms timer moves a playback clock forward by 200 ms times the speed, and each tick may emit the
 * next sample. Each emitted sample is sent as an app-local broadcast of collars, animals and the
 * handler's location. A ChangeTimersEvent with the clock state is posted on the EventBus, and
 * TrackPlayerConfigChangeEvent messages can seek, change speed, pause or kill playback. The timer
 * task and the event handler lock the service instance, so a config change never interleaves with
 * a tick.
 */
package cz.rentalio.dogtrace.gps.recorder;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import cz.rentalio.dogtrace.gps.bluetooth.GetAnimalsBroadcastReceiver;
import cz.rentalio.dogtrace.gps.models.Animal;
import cz.rentalio.dogtrace.gps.models.Collar;
import cz.rentalio.dogtrace.gps.recorder.events.ChangeTimersEvent;
import cz.rentalio.dogtrace.gps.recorder.events.TrackPlayerConfigChangeEvent;
import cz.rentalio.dogtrace.gps.recorder.geojson.GeoJsonFeatures;
import cz.rentalio.dogtrace.gps.recorder.geojson.GeoJsonFeaturesProperties;
import cz.rentalio.dogtrace.gps.recorder.models.TrackInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TrackPlayerService extends Service {


    private long duration;
    /**
     * Playback position in ms from the track start; the simulated wall time is the track's start
     * timestamp plus this value.
     */
    private long time;
    private double speed = 1;
    private boolean stopped = false;
    private boolean stoppedByLoading = false;
    private ArrayList<GeoJsonFeatures> features;
    private TrackInfo trackInfo;
    /**
     * Sample position shared by all features, looked up in the first feature's time list and used
     * against every feature's per-sample arrays.
     */
    private int index;
    private Timer timer;
    private TrackPlayer trackPlayer;
    private TrackRenderer trackRenderer;


    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
        trackRenderer = TrackRenderer.instance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        trackPlayer = TrackPlayer.instance(this);
        trackPlayer.setServiceRunning(true);
        index = 0;
        trackRenderer.enable();
        if(trackPlayer.getGeoJson() == null){
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
        features = trackPlayer.getGeoJson().getFeatures();

        trackInfo = trackPlayer.getTrackInfo();
        duration = trackInfo.getDuration();

        Log.d(getClass().getSimpleName(), "init");

        if (timer == null) {
            timer = new Timer();
            // Starts after 1 s, then ticks every 200 ms, so at speed 4 each tick moves time
            // forward 800 ms.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    synchronized (TrackPlayerService.this) {
                    // While paused or waiting on loading, the tick returns before touching time,
                    // so the clock freezes.
                    if (stopped || stoppedByLoading) {
                        return;
                    }
                    try {
                        update(false);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    time = (long) (time + (200.00 * speed));
                    if (features.size() == 0) {
                        TrackPlayerService.this.stopSelf();
                        return;
                    }
                    int size = features.get(0).getProperties().getTime().size();

                    // Stops the service once every sample of the first feature has been emitted,
                    // or once the player reports it is no longer loaded.
                    if (index >= size) {
                        TrackPlayerService.this.stopSelf();
                    }
                    if (!trackPlayer.isLoaded()){
                        TrackPlayerService.this.stopSelf();
                    }
                    }
                }
            }, 1000, 200);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Emits at most one sample per call, and only once time has reached that sample's timestamp;
     * the ChangeTimersEvent is posted on every call, even when no sample is due.
     */
    private void update(boolean forceUpdate) {
        ArrayList<Collar> dogs = new ArrayList<>();
        ArrayList<Animal> animals = new ArrayList<>();
        Location me = new Location("");

        Long aLong = features.get(0).getProperties().getTime().get(index);
        // A forced call redraws the current sample without advancing index, so the same sample
        // comes due again on the next tick.
        if (aLong <= time || forceUpdate) {
            for (GeoJsonFeatures f : features) {
                GeoJsonFeaturesProperties properties = f.getProperties();
                ArrayList<ArrayList<Double>> coordinates = f.getGeometry().getCoordinates();

                // features without a type are skipped
                if (properties.getType() == null) {
                    continue;
                }
                if (properties.getType().equals("my_location")) {
                    // Coordinates are stored longitude first, so element 1 is latitude and element
                    // 0 is longitude.
                    me.setLatitude(coordinates.get(index).get(1));
                    me.setLongitude(coordinates.get(index).get(0));
                    me.setAccuracy(properties.getAccuracy().get(index));
                    continue;
                }

                if (f.getGeometry().getCoordinates().size() != 0) {
                    Collar c = new Collar();
                    c.setLatitude(String.valueOf(coordinates.get(index).get(1)));
                    c.setLongitude(String.valueOf(coordinates.get(index).get(0)));
                    c.setAccuracyOfGPS(properties.getAccuracy().get(index));
                    c.setBatteryStatus(properties.getBattery().get(index));
                    c.setDeviceId(-2);
                    c.setElevation(properties.getElevation().get(index));
                    c.setOrder(0);
                    c.setId(f.getProperties().getId());
                    c.setSignalStrength(properties.getSignal().get(index));
                    c.setSpeed(properties.getSpeed().get(index));
                    // A state of 0 maps to "stopped" and any other value to "moving"; an oldData
                    // value of 1 marks the sample as old.
                    c.setStatus(properties.getState().get(index) == 0 ? "stopped" : "moving");
                    c.setBarking(properties.getBark().get(index));
                    c.setOldInRecording(properties.getOldData().get(index) == 1);
                    dogs.add(c);
                    Animal a = new Animal();
                    a.setColor(properties.getColor());
                    a.setDeviceId(properties.getDeviceId());
                    a.setName(properties.getName());
                    animals.add(a);
                }

            }
            sendBroadcast(dogs, me, animals);
            if (!forceUpdate) {
                index++;
            }
        }
        ChangeTimersEvent changeTimersEvent = new ChangeTimersEvent();
        changeTimersEvent.setDuration(duration);
        changeTimersEvent.setActualTime(time);
        changeTimersEvent.setSpeed(speed);
        changeTimersEvent.setSimulatedTime(new Date(trackInfo.getStartTimestamp() + time));
        EventBus.getDefault().post(changeTimersEvent);
        trackPlayer.setIndex(index);
    }

    private void sendBroadcast(ArrayList<Collar> dogs, Location me, ArrayList<Animal> animals) {
        Intent intent = new Intent("telvotor.dogtrace.NEW_COLLARS");
        intent.putExtra("all_collars", dogs);
        intent.putExtra("simulated_location", me);
        intent.putExtra("recording_animals_data", animals);
        // Limiting the intent to this package keeps the collar data inside the app.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public synchronized void onTrackPlayerConfigChanged(TrackPlayerConfigChangeEvent event) {
        // A kill request wins over every other field in the same event.
        if (event.isKill()) {
            stopSelf();
            return;
        }
        Long newTime = event.getNewTime();
        // Only non-null fields are applied, so one event can change a single setting and leave the
        // rest as they were.
        if (newTime != null) time = newTime;
        Double speed = event.getSpeed();
        if (speed != null) this.speed = speed;
        Boolean playing = event.getPlaying();
        if (playing != null) stopped = !playing;
        Boolean notLoading = event.getNotLoading();
        if (notLoading != null) stoppedByLoading = !notLoading;
        // Re-aligns index after a seek, before the forced or normal update runs.
        syncTimeAndIndex();
        try {
            update(event.getForceUpdate());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters first, so no config event can reach a service that is shutting down.
        EventBus.getDefault().unregister(this);
        Log.d(getClass().getSimpleName(), "onDestroy");
        // The flagged event tells EventBus subscribers that playback has ended.
        ChangeTimersEvent e = new ChangeTimersEvent();
        e.onDestory();
        EventBus.getDefault().post(e);
        GetAnimalsBroadcastReceiver.getInstance(this).clearAnimals();
        if (trackRenderer != null){
            trackRenderer.disable();
        }
        if (timer != null) {
            timer.cancel();
        }

        if (trackPlayer != null) {
            trackPlayer.setServiceRunning(false);
            trackPlayer.cancel();

        }
        super.onDestroy();
    }

    /**
     * Finds the first sample whose timestamp is not earlier than time: with times 0, 1000, 2000
     * and time 1500, index becomes 2. If every timestamp is earlier, the lookup past the end
     * throws, is caught, and leaves index equal to the list size, which makes the next tick stop
     * the service.
     */
    public void syncTimeAndIndex() {
        try {
            ArrayList<Long> allTime = features.get(0).getProperties().getTime();
            index = 0;
            while (allTime.get(index) < time) {
                index++;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
