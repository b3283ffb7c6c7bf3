/*
 * Holds the one saved track currently loaded for playback, shared through the Dogtrace application
 * object. setTrack() reads the track's GeoJSON, drops features without any accurate sample, and
 * enables the id of every remaining feature. The enable and disable methods edit that list for
 * visibility, index holds the playback position, startPlayer() starts TrackPlayerService and
 * cancel() drops the data and posts a kill event. isAnimalEnabled() and getStats() need a
 * successful setTrack() first, because animalsEnabled and geoJson are null before it.
 */
package cz.rentalio.dogtrace.gps.recorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;

import cz.rentalio.dogtrace.gps.Dogtrace;
import cz.rentalio.dogtrace.gps.models.Animal;
import cz.rentalio.dogtrace.gps.recorder.events.TrackPlayerConfigChangeEvent;
import cz.rentalio.dogtrace.gps.recorder.geojson.GeoJson;
import cz.rentalio.dogtrace.gps.recorder.geojson.GeoJsonFeatures;
import cz.rentalio.dogtrace.gps.recorder.models.Stats;
import cz.rentalio.dogtrace.gps.recorder.models.TrackInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class TrackPlayer {

    private TrackInfo actualTrack;
    private GeoJson geoJson;
    private ArrayList<Integer> animalsEnabled;
    private Context context;
    private int index;
    private boolean serviceRunning;

    private final Gson gson;

    public static TrackPlayer instance(Activity activity) {
        return ((Dogtrace) activity.getApplication()).trackPlayer;
    }

    public static TrackPlayer instance(Context context) {
        return ((Dogtrace) context.getApplicationContext()).trackPlayer;
    }

    public TrackPlayer(Context context) {
        this.context = context;
        gson = new Gson();
    }

    /**
     * If the file can't be read or parsed, geoJson becomes null while actualTrack is still
     * replaced, and the enabled list and index keep their values from the previous track.
     */
    public void setTrack(TrackInfo trackInfo) {
        actualTrack = trackInfo;
        geoJson = getTrackData(trackInfo);
        if (geoJson == null) return;
        // A failure while filtering is logged and the track plays with all its features.
        try {
            clearData(geoJson);
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        //Init enabled animals
        animalsEnabled = new ArrayList<>();
        // Ids come only from features that survived filtering, so a removed animal starts
        // disabled.
        for(GeoJsonFeatures feature : geoJson.getFeatures()) {
            animalsEnabled.add(feature.getProperties().getId());
        }

        index = 0;
    }

    private void clearData(GeoJson geoJson) {
        ArrayList<GeoJsonFeatures> removeFeatures = new ArrayList<>();
        for (GeoJsonFeatures feature : geoJson.getFeatures()) {
            if (!isFeatureValid(feature)) removeFeatures.add(feature);
        }
        geoJson.getFeatures().removeAll(removeFeatures);
    }

    /**
     * A feature is kept if any accuracy is below 10000: [20000, 50] is kept, [20000] is removed,
     * and an empty list is removed too.
     */
    private boolean isFeatureValid(GeoJsonFeatures feature) {
        boolean valid = false;
        for (Integer acc : feature.getProperties().getAccuracy()) {
            if (acc < 10000) {
                valid = true;
                break;
            }
        }
        return valid;
    }

    /**
     * Compares by Integer.equals, so boxed ids from different sources still match.
     */
    public boolean isAnimalEnabled(Integer animalId) {
        if(animalsEnabled.contains(animalId)) return true;
        return false;
    }

    public void enableAnimal(Integer animalId) {
        if(!animalsEnabled.contains(animalId)) animalsEnabled.add(animalId);
    }

    public void disableAnimal(Integer animalId) {
        // The argument is an Integer, so remove(Object) drops the id itself; an int would call
        // remove(int) and drop by position instead.
        if(animalsEnabled.contains(animalId)) animalsEnabled.remove(animalId);
    }

    public GeoJson getGeoJson() {
        return geoJson;
    }

    public TrackInfo getTrackInfo() {
        return actualTrack;
    }

    public boolean isLoaded() {
        return (geoJson != null);
    }

    /**
     * Keeps actualTrack; only the loaded data goes, so isLoaded() turns false and listeners on the
     * default EventBus get the kill request.
     */
    public void cancel() {
        this.geoJson = null;
        TrackPlayerConfigChangeEvent configEvent = new TrackPlayerConfigChangeEvent();
        configEvent.setKillRequest();
        EventBus.getDefault().post(configEvent);
    }

    /**
     * Resolves the same tracks/<path>/track.geojson as TrackIO; a missing file leaves the text
     * empty, which Gson parses to null.
     */
    private GeoJson getTrackData(TrackInfo trackInfo) {
        File parent = new File(context.getFilesDir(), "tracks");
        File trackPath = new File(parent, trackInfo.getPath());
        StringBuilder buf = new StringBuilder("");
        File source = new File(trackPath, "track.geojson");
        FileInputStream in = null;
        try {
            in = new FileInputStream(source);
            Reader reader = new InputStreamReader(in, "UTF-8");
            char[] buffer = new char[1024];
            int n;
            while ((n = reader.read(buffer)) != -1) {
                buf.append(buffer, 0, n);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return gson.fromJson(buf.toString(), GeoJson.class);
    }

    public void startPlayer() {
        Intent i = new Intent(context, TrackPlayerService.class);
        context.startService(i);
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isServiceRunning() {
        return serviceRunning;
    }

    public void setServiceRunning(boolean serviceRunning) {
        this.serviceRunning = serviceRunning;
    }

    /**
     * Returns the stats of the first feature with this id, or null if none matches; throws when no
     * track is loaded.
     */
    @Nullable
    public Stats getStats(int animalId) {
        for(GeoJsonFeatures feature : geoJson.getFeatures()) {
            if(feature.getProperties().getId() == animalId) {
                return feature.getProperties().getStats();
            }
        }
        return null;
    }

    /**
     * With no track loaded every animal counts as visible; otherwise only enabled ids do.
     */
    public boolean checkAnimalVisibility(Animal animal) {
        return !isLoaded() || isAnimalEnabled(animal.getId());
    }
}
