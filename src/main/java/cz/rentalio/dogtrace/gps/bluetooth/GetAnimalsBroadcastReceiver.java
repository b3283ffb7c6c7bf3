/*
 * Turns broadcast collar lists into the app's list of Animal objects and notifies listeners.
 * onReceive reads the collars, optional playback animal data and an optional simulated location
 * from the intent. updateAnimals then builds one Animal per collar and replaces the static result.
 * refresh calls the registered listener, posts an UpdatedAnimalsEvent on the EventBus and, when no
 * track is loaded, schedules the same rebuild 6 seconds later, so the list keeps being rebuilt
 * from the last collars. A single instance, created with the first context passed in, is shared
 * through getInstance.
 */
package cz.rentalio.dogtrace.gps.bluetooth;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import cz.rentalio.dogtrace.gps.bluetooth.events.AnimalsUpdatedEvent;
import cz.rentalio.dogtrace.gps.bluetooth.events.UpdatedAnimalsEvent;
import cz.rentalio.dogtrace.gps.device_manager.DevicesManager;
import cz.rentalio.dogtrace.gps.device_manager.models.ActualDevice;
import cz.rentalio.dogtrace.gps.models.Animal;
import cz.rentalio.dogtrace.gps.models.Collar;
import cz.rentalio.dogtrace.gps.recorder.TrackPlayer;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class GetAnimalsBroadcastReceiver extends BroadcastReceiver {

    @SuppressLint("StaticFieldLeak")
    private static GetAnimalsBroadcastReceiver instance;
    private AnimalsUpdatedEvent event;
    /**
     * updateAnimals clears this list and then replaces it, so a reference kept from an earlier
     * call ends up empty.
     */
    public static ArrayList<Animal> result;
    private static Timer timer;
    final Context context;
    ArrayList<Collar> allCollars;
    ArrayList<Animal> trackPlayerAnimalData;
    private Location simulatedLocation;

    private GetAnimalsBroadcastReceiver(Context context) {
        this.context = context;
    }

    public static GetAnimalsBroadcastReceiver getInstance(Context context) {
        if (instance == null) {
            instance = new GetAnimalsBroadcastReceiver(context);
            result = new ArrayList<>();
        }
        // The static timer is created once and kept. refresh cancels whichever timer is current before
        // scheduling.
        if (timer == null) {
            timer = new Timer();
        }
        return instance;
    }

    public void setEventListener(AnimalsUpdatedEvent event) {
        this.event = event;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // A missing extra gives null. A null collar list yields an empty result, and a null
            // playback list only matters for collars with device id -2.
            allCollars = (ArrayList<Collar>) intent.getSerializableExtra("all_collars");
            trackPlayerAnimalData = (ArrayList<Animal>) intent.getSerializableExtra("recording_animals_data");
            simulatedLocation = (Location) intent.getParcelableExtra("simulated_location");

            updateAnimals(allCollars, context, trackPlayerAnimalData, false);
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    public Location getSimulatedLocation() {
        if (simulatedLocation == null) return null;
        // Exactly (0, 0) is treated as no simulated location.
        if (simulatedLocation.getLatitude() == 0 && simulatedLocation.getLongitude() == 0)
            return null;
        return simulatedLocation;
    }

    public void updateAnimals(ArrayList<Collar> allCollars, Context context, ArrayList<Animal> trackPlayerAnimalData, boolean repeat) {
        ArrayList<Animal> result = new ArrayList<>();
        DevicesManager devicesManager = DevicesManager.instance(context);
        if (allCollars != null) {
            for (Collar collar : allCollars) {
                Animal animal = new Animal(collar);
                // Collars with device id -2 take device id, name and colour from
                // trackPlayerAnimalData. All others are registered with DevicesManager, and their
                // name and colour are looked up by collar id.
                if (collar.getDeviceId() != -2) {
                    devicesManager.initDevice(collar);
                    ActualDevice device = devicesManager.getAnimalInfo(collar.getId());
                    animal.setDeviceId(collar.getDeviceId());
                    animal.setName(device.getName());
                    animal.setColor(device.getColor());
                } else {
                    try {
                        // Pairs the collar with a playback entry by list position. If the playback
                        // list is null or too short, the exception is ignored and the animal keeps
                        // only what new Animal(collar) set.
                        int pos = allCollars.indexOf(collar);
                        animal.setDeviceId(trackPlayerAnimalData.get(pos).getDeviceId());
                        animal.setName(trackPlayerAnimalData.get(pos).getName());
                        animal.setColor(trackPlayerAnimalData.get(pos).getColor());
                    } catch (Exception ignored) { }
                }
                result.add(animal);
            }
        }

        this.result.clear();
        this.result = result;
        refresh();
    }

    public void refresh() {
        // The no-argument Handler binds to the calling thread's Looper, so the delayed rebuild
        // runs back on that thread; refresh needs a thread that has a Looper.
        final Handler handler = new Handler();
        // Cancelling first leaves at most one rebuild pending, and each refresh pushes the next
        // automatic one 6 seconds out.
        timer.cancel();
        if (!TrackPlayer.instance(context).isLoaded()) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.post(() -> {
                        // The rebuild uses the fields last set by onReceive, not the arguments of
                        // the call that scheduled it.
                        updateAnimals(allCollars, context, trackPlayerAnimalData, true);
                        Log.d("Lukas", "updateAnimals: ----------------------------");
                    });
                }
            }, 6000);
        }

        // The listener is called without a null check, so setEventListener must have run before
        // the first refresh; clearAnimals returns early instead when no listener is set.
        instance.event.AnimalsUpdatedEvent();

        UpdatedAnimalsEvent eventBus = new UpdatedAnimalsEvent();
        eventBus.setAnimals(getListOfAllAnimals());
        EventBus.getDefault().post(eventBus);
    }

    public ArrayList<Animal> getListOfAllAnimals() {
        return result;
    }

    public boolean isValidToRecording() {
        for (Animal animal : result) {
            // One dog or hunter whose data is not old is enough; other types never count.
            if ((animal.getType().equals("dog") || animal.getType().equals("hunter")) && !animal.isDataOld(context))
                return true;
        }
        return false;
    }

    public void clearAnimals() {
        if(result != null) {
            result.clear();
        }
        if(allCollars != null) {
            // Clearing allCollars also empties the list that a pending automatic rebuild reads.
            allCollars.clear();
        }
        if (this.event == null)
            return;

        instance.event.AnimalsUpdatedEvent();

        UpdatedAnimalsEvent eventBus = new UpdatedAnimalsEvent();
        eventBus.setAnimals(getListOfAllAnimals());
        EventBus.getDefault().post(eventBus);
    }

    private boolean isValid(Collar collar) {
        // Each coordinate is truncated to an int, so a position within one degree of both zero
        // lines, e.g. 0.5 and -0.3, gives false.
        return (int) Double.parseDouble(collar.getLatitude()) != 0 || (int) Double.parseDouble(collar.getLongitude()) != 0;
    }

    private boolean containsCollar(Animal collar) {
        for (Animal collar2 : result) {
            // Matches by device id against the current result list.
            if (collar2.getDeviceId() == collar.getDeviceId()) return true;
        }
        return false;
    }
}
