/*
 * Records a live tracking session as an in-memory GeoJSON FeatureCollection and writes it to app
 * storage. start() builds the collection with feature 0 for the phone's own location and 14 empty
 * line features after it, then shows an ongoing notification and enables the track renderer. Each
 * addState() call while running appends one sample to feature 0 and to the feature whose index
 * equals each collar's id, updates that feature's stats, and at least 16 seconds apart rewrites a
 * cache file with the whole collection. stopAndSave() writes the track into its own folder under
 * "tracks" and removes the cache, stopAndDelete() only removes the cache, and checkCache() lets
 * the user recover or discard a cache left by an interrupted session.
 */
package cz.rentalio.dogtrace.gps.recorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;

import cz.rentalio.dogtrace.gps.Dogtrace;
import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.activities.MainActivity;
import cz.rentalio.dogtrace.gps.device_manager.DevicesManager;
import cz.rentalio.dogtrace.gps.device_manager.models.ActualDevice;
import cz.rentalio.dogtrace.gps.models.Animal;
import cz.rentalio.dogtrace.gps.models.Collar;
import cz.rentalio.dogtrace.gps.recorder.geojson.GeoJson;
import cz.rentalio.dogtrace.gps.recorder.geojson.GeoJsonFeatures;
import cz.rentalio.dogtrace.gps.recorder.geojson.GeoJsonFeaturesGeometry;
import cz.rentalio.dogtrace.gps.recorder.geojson.GeoJsonFeaturesProperties;
import cz.rentalio.dogtrace.gps.recorder.models.Stats;
import cz.rentalio.dogtrace.gps.recorder.models.TrackInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Recorder {

    public static int debugi;

    /**
     * Built by start() and null until then; addState() reads features by collar id as a list
     * index, so with 15 features a collar id must be below 15.
     */
    private GeoJson data;
    /**
     * Wall-clock time in ms of the last cache write, compared against the 16000 ms interval in
     * addState().
     */
    private long lastSave;
    private int numbersOfAnimals;
    /**
     * Session start time; every stored sample time is relative to it, so a sample taken 5000 ms
     * after start() is stored as 5000.
     */
    private long timestampOffset;
    private Context context;
    private TrackInfo trackInfo;
    private boolean isRunning;
    /**
     * False until the first addState() after start() has copied names, colours and ids onto the
     * collar features; also makes isNotRecordingDevice() accept every collar before that.
     */
    private boolean basicPropertiesSet;
    /**
     * Latest position from setMyLocation(); when it is null, addState() records 0,0 with accuracy
     * 0 for the phone.
     */
    private Location myLocation;
    /**
     * Set on every addState() call, whether recording or not.
     */
    private ArrayList<Collar> lastCollars;
    private ArrayList<Stats> stats;

    private Gson gson;

    /**
     * The list built by initAnimals() on the first sample of a session, one entry per index 0 to
     * 14.
     */
    private ArrayList<Animal> animalsProperties;

    private DevicesManager deviceManager;

    private final TrackRenderer trackRenderer;

    /**
     * Only fetches helpers and resets counters; data stays null until start() runs.
     */
    public Recorder(Context c) {
        lastSave = 0;
        numbersOfAnimals = 0;
        this.context = c;
        trackInfo = new TrackInfo();
        gson = new Gson();
        trackRenderer = TrackRenderer.instance(c);
        deviceManager = DevicesManager.instance(c);
        basicPropertiesSet = false;
    }

    /**
     * The recorder lives on the Dogtrace application object, so both overloads return the same
     * shared instance.
     */
    public static Recorder instance(Activity activity) {
        return ((Dogtrace) activity.getApplication()).recorder;
    }

    public static Recorder instance(Context context) {
        return ((Dogtrace) context.getApplicationContext()).recorder;
    }

    public GeoJson getData() {
        return data;
    }

    /**
     * Each call replaces any unsaved collection and begins a new session with a fresh TrackInfo
     * and time offset.
     */
    public void start() {
        deviceManager = DevicesManager.instance(context);
        data = new GeoJson();
        data.setType("FeatureCollection");
        data.setFeatures(new ArrayList<>());

        isRunning = true;
        log("state", "start");
        // Must run before the loop so the phone feature lands at index 0; the 14 features after it
        // take indices 1 to 14.
        addMyLocation();
        for (int i = 0; i < 14; i++) {
            addHand();
        }

        trackInfo = new TrackInfo();
        trackInfo.setStartTimestamp(getTime());
        timestampOffset = getTime();
        // Resetting the save clock here places the first cache write at least 16 seconds into the
        // session.
        lastSave = getTime();
        data.setTrackInfo(trackInfo);
        // Forces the next addState() to apply collar names and ids to this new collection.
        basicPropertiesSet = false;

        // Show start recording notification
        showNotification();

        // Enable track renderer
        trackRenderer.enable();
    }

    /**
     * On API 26 and up a notification channel with this id is created before posting, since
     * notifications on a channel that doesn't exist are not shown there.
     */
    private void showNotification() {

        // Notification manager
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Channel required for Android O (API level 26) and higher
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Must match string_id used for the builder below, or the notification would target a
            // different channel.
            String id = "dogtrace_recording";  // The id of the channel.
            CharSequence name = context.getString(R.string.recorder_recording);
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            mNotificationManager.createNotificationChannel(mChannel);
        }

        // Intent on open MainActivity
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Stop action
        Intent stopIntent = new Intent(context, MainActivity.class);
        stopIntent.setAction("stop_recording");
        stopIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Both PendingIntents share request code 0 and target MainActivity, but the
        // "stop_recording" action makes them distinct, so FLAG_CANCEL_CURRENT on one doesn't
        // replace the other.
        PendingIntent stopPendingIntent = PendingIntent.getActivity(context, 0, stopIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Creat notification
        String string_id = "dogtrace_recording";
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, string_id);

        mBuilder.setSmallIcon(R.drawable.ic_dogtrace_logo_small_margins)
                .setColor(context.getResources().getColor(R.color.colorPrimary))
                .setContentTitle(context.getString(R.string.recorder_notification_title))
                .setContentText(context.getString(R.string.recorder_notification_description))
                .setColorized(true)
                .setOngoing(true)
                .setUsesChronometer(true)
                .setContentIntent(pIntent)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .addAction(R.drawable.ic_stop, context.getString(R.string.recorder_notification_stop), stopPendingIntent);

        // Posted with id 4; onStop() clears it through cancelAll() rather than by this id.
        mNotificationManager.notify(4, mBuilder.build());
    }

    /**
     * Adds an unnamed empty LineString feature with fresh Stats; name, colour, type and ids are
     * filled by the first addState().
     */
    private void addHand() {

        GeoJsonFeatures features = new GeoJsonFeatures();
        GeoJsonFeaturesGeometry geometry = new GeoJsonFeaturesGeometry();
        geometry.setType("LineString");
        geometry.setCoordinates(new ArrayList<>());
        GeoJsonFeaturesProperties properties = new GeoJsonFeaturesProperties();
        Stats stats = new Stats();
        properties.setStats(stats);
        features.setType("Feature");
        features.setGeometry(geometry);
        features.setProperties(properties);
        data.getFeatures().add(features);
    }


    enum PolylineType {
        MODIFYING, FINAL
    }


    /**
     * Adds the phone's own track, typed and named "my_location" and drawn in black, which
     * addState() always reads as feature 0.
     */
    private void addMyLocation() {

        GeoJsonFeatures features = new GeoJsonFeatures();
        GeoJsonFeaturesGeometry geometry = new GeoJsonFeaturesGeometry();
        geometry.setType("LineString");
        geometry.setCoordinates(new ArrayList<>());
        GeoJsonFeaturesProperties properties = new GeoJsonFeaturesProperties();
        properties.setName("my_location");
        properties.setType("my_location");
        properties.setColor(Color.BLACK);
        Stats stats = new Stats();
        properties.setStats(stats);
        features.setType("Feature");
        features.setGeometry(geometry);
        features.setProperties(properties);
        data.getFeatures().add(features);

    }


    public static String formatDate(Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return simpleDateFormat.format(date);
    }

    /**
     * Minute precision only, and the result names the track folder, so two saves within the same
     * minute write into the same folder and the later files replace the earlier ones.
     */
    private static String formatDateForFile(Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm", Locale.getDefault());
        return simpleDateFormat.format(date);
    }

    /**
     * Current wall-clock time in ms since the epoch.
     */
    private long getTime() {
        Calendar cal = Calendar.getInstance();
        return cal.getTime().getTime();

    }

    /**
     * Saves before clearing the map paths and notification; an empty or null name is replaced in
     * save() with a dated default.
     */
    public void stopAndSave(String name) {
        isRunning = false;
        log("state", "stop");
        trackInfo.setName(name);
        save();
        trackRenderer.deletePaths();
        onStop(context);
    }

    /**
     * Drops the session without writing a track; the in-memory data stays until the next start().
     */
    public void stopAndDelete() {
        isRunning = false;
        log("state", "stop");
        deleteCache();
        trackRenderer.deletePaths();
        onStop(context);
    }

    /**
     * Deleting a missing file just returns false, which is ignored.
     */
    public void deleteCache() {
        File cache = new File(context.getFilesDir(), "tracks_cache.geojson");
        cache.delete();
    }

    /**
     * Stamps the end time and folder name, fills a default name from the recorder_record format
     * and the current date, then serialises the whole collection; any failure is logged and
     * swallowed, so the caller can't tell whether the track was written.
     */
    private void save() {

        try {
            trackInfo.setEndTimestamp(getTime());
            trackInfo.setFileName(formatDateForFile(new Date(getTime())));
            if (trackInfo.getName() == null || trackInfo.getName().length() == 0) {
                String name = String.format(context.getString(R.string.recorder_record), Recorder.formatDate(new Date(getTime())));
                trackInfo.setName(name);
            }
            data.setTrackInfo(trackInfo);
            String json = gson.toJson(data);
            if (saveFile(json)) {
                log("output", "file_saved");
            } else {
                log("output", "saving file error");
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            log("output", "saving parse error");
        }

    }

    /**
     * Writes the full collection, not just new samples, into a single file that each call
     * overwrites; data.getTrackInfo() is the same object start() assigned to trackInfo.
     */
    private void cache() {
        try {
            data.getTrackInfo().setEndTimestamp(getTime());
            String json = gson.toJson(data);
            if (saveCacheFile(json)) {
                log("output", "cache file saved");
            } else {
                log("output", "saving cache file error");
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            log("output", "saving parse error cache");
        }
    }


    /**
     * Layout is tracks/<fileName>/track.geojson plus info.json holding trackInfo alone, so a track
     * list can be read without parsing the full GeoJSON.
     */
    private boolean saveFile(String all) {
        boolean status = true;
        try {
            File dirRec = new File(context.getFilesDir(), "tracks");
            dirRec.mkdirs();
            File record = new File(dirRec, trackInfo.getFileName());
            record.mkdirs();
            File file = new File(record, "track.geojson");
            try (FileOutputStream fileOutputStream = new FileOutputStream(file);
                 Writer out = new OutputStreamWriter(fileOutputStream)) {
                out.write(all);
            }

            File infoFile = new File(record, "info.json");
            try (FileOutputStream ostreamInfo = new FileOutputStream(infoFile);
                 Writer infoOut = new OutputStreamWriter(ostreamInfo)) {
                infoOut.write(gson.toJson(trackInfo));
            }
            // Reached only when both files were written; any exception before this keeps the cache
            // so checkCache() can offer recovery later.
            deleteCache();
        } catch (Exception e) {
            Crashlytics.logException(e);
            status = false;
            e.printStackTrace();
        }
        return status;
    }

    private boolean saveCacheFile(String all) {
        boolean status = true;
        try {
            File file = new File(context.getFilesDir(), "tracks_cache.geojson");
            try (FileOutputStream fileOutputStream = new FileOutputStream(file);
                 Writer out = new OutputStreamWriter(fileOutputStream)) {
                out.write(all);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            status = false;
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Returns an empty string when the cache is missing or unreadable, and whatever was read so
     * far if a read fails midway.
     */
    private String openCacheFile() {
        File file = new File(context.getFilesDir(), "tracks_cache.geojson");
        StringBuilder buf = new StringBuilder("");
        try (FileInputStream in = new FileInputStream(file)) {
            Reader reader = new InputStreamReader(in, "UTF-8");
            char[] buffer = new char[1024];
            int n;
            while ((n = reader.read(buffer)) != -1) {
                buf.append(buffer, 0, n);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        return buf.toString();
    }

    /**
     * Tags become "DOGTRACEREC: " plus the given tag, for example "DOGTRACEREC: state".
     */
    public void log(String tag, String message) {
        Log.d(String.format("DOGTRACEREC: %s", tag), message);
    }

    public boolean isRunning() {
        return isRunning;
    }

    /**
     * Returns 15 placeholder animals (indices 0 to 14), each named "Null " plus its index. The entry at each collar
     * id is then replaced with the device's name and colour.
     */
    private ArrayList<Animal> initAnimals(ArrayList<Collar> collars) {
        // Index equals collar id, so the list has one slot for every feature index start()
        // creates.
        ArrayList<Animal> result = new ArrayList<>();
        for (int i = 0; i < 15; i++) {
            Animal animal = new Animal();
            animal.setName("Null " + i);
            result.add(animal);
        }

        for (Collar collar : collars) {

            ActualDevice device = deviceManager.getAnimalInfo(collar.getId());

            Animal animal = new Animal(collar);
            animal.setName(device.getName());
            try {
                // A colour that can't be parsed falls back to transparent instead of failing the
                // whole list.
                animal.setColor(device.getColor());
            } catch (NumberFormatException e) {
                animal.setColor(Color.TRANSPARENT);
            }
            // Replaces the placeholder at the collar id; an id of 15 or more throws
            // IndexOutOfBoundsException.
            result.set(collar.getId(), animal);

        }


        return result;
    }

    /**
     * Always stores the collar list and its count, but appends samples only while recording.
     */
    public void addState(ArrayList<Collar> collars) {
        numbersOfAnimals = collars.size();
        if (isRunning) {
            long timestamp = getTime();
            GeoJsonFeatures myLocationFeature = data.getFeatures().get(0);
            ArrayList<Double> coordinates = new ArrayList<>();
            if (myLocation != null) {
                coordinates.add(myLocation.getLongitude());
                coordinates.add(myLocation.getLatitude());
                myLocationFeature.getProperties().getAccuracy().add((int) myLocation.getAccuracy());
            } else {
                // A 0,0 placeholder keeps the phone's coordinate, accuracy and time lists the same
                // length when no location is known yet.
                coordinates.add(0D);
                coordinates.add(0D);
                myLocationFeature.getProperties().getAccuracy().add(0);
            }
            myLocationFeature.getGeometry().getCoordinates().add(coordinates);
            myLocationFeature.getProperties().getTime().add(timestamp - timestampOffset);

            // Runs on the first sample of a session only, so collars that first appear later keep
            // the unnamed properties from addHand().
            if (!basicPropertiesSet) {
                ArrayList<Animal> animals = initAnimals(collars);
                for (Collar collar : collars) {
                    int collarID = collar.getId();
                    GeoJsonFeatures feature = data.getFeatures().get(collarID);
                    GeoJsonFeaturesProperties properties = feature.getProperties();
                    properties.setName(animals.get(collarID).getName());
                    properties.setColor(animals.get(collarID).getColor());
                    properties.setType(collar.getType());
                    properties.setId(collar.getId());
                    properties.setDeviceId(collar.getDeviceId());
                }
                animalsProperties = animals;
            }

            for (Collar collar : collars) {
                // Waypoints get no samples and no stats, though the first pass above still
                // labelled their features.
                if (collar.getType().equals("waypoint")) continue;
                // After the first sample, a collar whose id and device id no longer match a
                // recorded feature is skipped, so a different device reusing an id doesn't append
                // to another animal's track.
                if (isNotRecordingDevice(collar)) continue;
                int collarID = collar.getId();
                GeoJsonFeatures feature = data.getFeatures().get(collarID);

                // add last coordinates
                ArrayList<Double> coords = new ArrayList<>();
                // Position, elevation and status come as strings; a malformed number throws
                // NumberFormatException out of addState().
                coords.add(Double.parseDouble(collar.getLongitude()));
                coords.add(Double.parseDouble(collar.getLatitude()));
                feature.getGeometry().getCoordinates().add(coords);

                // get properties
                GeoJsonFeaturesProperties properties = feature.getProperties();
                Stats stats = properties.getStats();

                // count statistics
                if (stats.getMaxSpeed() < collar.getSpeedKmh())
                    stats.setMaxSpeed(collar.getSpeedKmh());
                stats.countAverageSpeed(collar.getSpeedKmh());
                // Total time is the time since start(), so a sample 90 seconds in sets it to
                // 90000.
                stats.setTotalTime((int) (timestamp - timestampOffset));

                // set all values analog to actual statistic
                // Adding "old_data", "accuracy", "elevation", "state", "speed", "time", "battery", "signal", "bark" informations
                properties.getOldData().add(collar.isDataOld(context) ? 1 : 0);
                properties.getAccuracy().add(collar.getAccuracyOfGPS());
                properties.getElevation().add(Integer.parseInt(collar.getElevation()));
                properties.getState().add(!collar.getStatus().equals("stopped") ? 1 : 0);
                properties.getSpeed().add(collar.getSpeed());
                properties.getTime().add(timestamp - timestampOffset);
                properties.getBattery().add(collar.getBatteryStatus());
                properties.getSignal().add(collar.getSignalStrength());
                properties.getBark().add(collar.getBarking());

                // Count statistics dependets on properties
                stats.addTimeMoving(properties);
                stats.addTimeBarking(properties);

                // Count distance
                stats.addDistance(feature.getGeometry());
            }
            // Set after the loop, so isNotRecordingDevice() still accepted every collar during
            // this first pass.
            basicPropertiesSet = true;

            // Example: with lastSave at start, a sample 15000 ms later writes nothing and one at
            // 16200 ms writes the cache and moves lastSave to that time.
            if (timestamp - lastSave >= 16000) {
                // save cache file once in 16 seconds
                lastSave = timestamp;
                cache();
            }
        }
        this.lastCollars = collars;
    }

    /**
     * The index is a feature index, so 0 is the phone and n is collar id n; throws if start() was
     * never called.
     */
    public Stats getStats(int index) {
        return data.getFeatures().get(index).getProperties().getStats();
    }

    public ArrayList<Collar> getLastCollars() {
        return lastCollars;
    }

    /**
     * The parameter shadows the field: the activity shows the dialog while the field locates the
     * file.
     */
    public void checkCache(Activity context) {
        File source = new File(this.context.getFilesDir(), "tracks_cache.geojson");
        if (source.exists()) {
            new AlertDialog.Builder(context).setTitle(R.string.recorder_dialog_unexpectedstop_title)
                    .setMessage(R.string.recorder_dialog_unexpectedstop_description)
                    .setPositiveButton(R.string.recorder_dialog_unexpectedstop_save, (dialogInterface, i) -> {
                        try {
                            trackInfo = new TrackInfo();
                            // The raw text is kept to write back unchanged, and the cache is read
                            // a second time to parse the track info.
                            String geojson = openCacheFile();
                            trackInfo = gson.fromJson(openCacheFile(), GeoJson.class).getTrackInfo();
                            // The folder name comes from the time of recovery, not of recording,
                            // so the recovered track sorts by when it was recovered.
                            trackInfo.setFileName(formatDateForFile(new Date(getTime())));
                            if (trackInfo.getName() == null || trackInfo.getName().length() == 0) {
                                String name = String.format(context.getString(R.string.recorder_record), Recorder.formatDate(new Date(getTime())));
                                trackInfo.setName(name);
                            }
                            // saveFile() uses the trackInfo field just replaced and deletes the
                            // cache on success, so the dialog doesn't appear on the next check.
                            saveFile(geojson);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Crashlytics.logException(e);
                        }
                    }).setNegativeButton(R.string.recorder_dialog_unexpectedstop_delete, (dialogInterface, i) -> {

                // Discards the interrupted session for good.
                deleteCache();

            }).show();
        }
    }

    public TrackInfo getTrackData() {
        return trackInfo;
    }

    public void setMyLocation(Location location) {
        this.myLocation = location;
    }

    public Location getMyLocation() {
        return myLocation;
    }

    /**
     * Before the first sample every collar counts as recording; afterwards a collar counts only if
     * some feature has both its id and its device id.
     */
    public boolean isNotRecordingDevice(Collar collar) {
        if(!basicPropertiesSet) return false;
        for(GeoJsonFeatures feature : data.getFeatures()) {
            GeoJsonFeaturesProperties properties = feature.getProperties();
            if(properties.getId() == collar.getId() && properties.getDeviceId() == collar.getDeviceId()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Static so it can run without a recorder; cancelAll() removes every notification the app has
     * posted, not only the recording one.
     */
    public static void onStop(Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();

        TrackRenderer.instance(context).disable();
    }

}
