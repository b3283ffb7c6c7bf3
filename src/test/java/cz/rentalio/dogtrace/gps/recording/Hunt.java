package cz.rentalio.dogtrace.gps.recording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import cz.rentalio.dogtrace.gps.bluetooth.data.BluetoothInputManager;
import cz.rentalio.dogtrace.gps.bluetooth.data.models.Collar;
import cz.rentalio.dogtrace.gps.location.LocationManager;
import cz.rentalio.dogtrace.gps.map.MapController;
import cz.rentalio.dogtrace.gps.recording.io.PlayerDataManager;
import cz.rentalio.dogtrace.gps.recording.models.entries.Entry;
import cz.rentalio.dogtrace.gps.recording.models.entries.TimeEntry;
import cz.rentalio.dogtrace.gps.recording.models.info.InfoFile;
import cz.rentalio.dogtrace.gps.recording.recorder.Recorder;
import cz.rentalio.dogtrace.gps.settings.ui.SettingsScreensTest;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

/** Test helper: the phone's GPS and the collars as a hunt goes, and reading tracks back. */
public final class Hunt {
    public static final int DOG1 = 12345671, DOG2 = 12345672, HUNTER = -4;

    /** Location allowed and the app listening, as after the launcher's permission request; no fix yet. */
    public static void allowLocation(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The app's singletons outlive an earlier test's app in Robolectric; a new process starts them
        // afresh: settings as installed, no fix, no collars, no map, no system service or recorder of another app.
        SettingsScreensTest.newInstall(app);
        MapController.Companion.setInstance(null);
        LocationManager.INSTANCE.getLastLocationData().setLocation(null);
        LocationManager.INSTANCE.setActualProvider(LocationManager.Provider.ANDROID);
        BluetoothInputManager.INSTANCE.clearCollars();
        try {
            field(LocationManager.class, "locationManager").set(null, null);
            Object recorder = field(BluetoothInputManager.class, "recorder$delegate").get(null);
            field(recorder.getClass(), "_value").set(recorder, Recorder.Companion.instance(app));
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        LocationManager.INSTANCE.init(app);
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** A GPS fix of the phone. */
    public static void phone(Application app, double lat, double lng) {
        Location fix = new Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app.getSystemService(android.location.LocationManager.class)).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
    }

    /** A collar update as DataParser hands it over. */
    public static void collar(int position, int deviceId, double lat, double lng) {
        Collar collar = new Collar();
        collar.setId(position);
        collar.setDeviceId(deviceId);
        collar.setLatitude(String.valueOf(lat));
        collar.setLongitude(String.valueOf(lng));
        collar.setElevation(300);
        collar.setAccuracyOfGPS(5);
        BluetoothInputManager.INSTANCE.put(collar, false);
    }

    /** Step i of the hunt, a second after the last: both dogs and the hunter one step on. */
    public static void step(Application app, int i) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        collar(1, DOG1, (50000 + i) / 1000.0, 14);
        collar(2, DOG2, 50.1, (14000 + i) / 1000.0);
        phone(app, (49900 + i) / 1000.0, 14.1);
    }

    /** Records the given steps, saves the recording under the name and returns the saved track. */
    public static InfoFile record(Application app, int steps, String name) {
        Recorder recorder = startRecording(app);
        for (int i = 0; i < steps; i++) step(app, i);
        return save(app, recorder, name);
    }

    /** allowLocation, then a recording started half a second before step 0 (steps at 1.5 s, 2.5 s, ...). */
    public static Recorder startRecording(Application app) {
        allowLocation(app);
        Recorder recorder = Recorder.Companion.instance(app);
        recorder.start();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        return recorder;
    }

    /** Stops the recording, saving it under the name, and returns the saved track. */
    public static InfoFile save(Application app, Recorder recorder, String name) {
        boolean[] saved = {false};
        recorder.stopAndSave(name, () -> { saved[0] = true; return null; });
        await(() -> saved[0]);
        return new PlayerDataManager(app).getAllSavedTracks().get(0);
    }

    /** Waits for work on the app's IO threads, the main looper running on 10 ms a round. */
    public static void await(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Unpacks a saved track for playing and returns its entries, all parts in order. */
    public static List<TimeEntry> entries(Application app, String path) {
        PlayerDataManager io = new PlayerDataManager(app);
        boolean[] loaded = {false};
        io.loadTrack(path, () -> { loaded[0] = true; return null; });
        await(() -> loaded[0]);
        List<TimeEntry> all = new ArrayList<>();
        for (int part = 1; ; part++) {
            List<TimeEntry> data = io.loadEntriesFile(part).getData();
            if (data.isEmpty()) return all;
            for (TimeEntry entry : data) if (entry.getTimestamp() != -1) all.add(entry);
        }
    }

    /** The imported copy of the track ("imported_…") has its name, times and entries. */
    public static void assertImportedCopy(Application app, InfoFile track) {
        InfoFile copy = new PlayerDataManager(app).getAllSavedTracks().stream()
                .filter(t -> t.getPath().startsWith("imported_")).findFirst().get();
        assertEquals(track.getTrackName(), copy.getTrackName());
        assertEquals(track.getStartAt(), copy.getStartAt());
        assertEquals(track.getEndAt(), copy.getEndAt());
        assertEquals(entries(app, track.getPath()), entries(app, copy.getPath()));
    }

    /** Each device's positions as "lat lng", consecutive repeats dropped. */
    public static Map<Integer, List<String>> paths(List<TimeEntry> entries) {
        Map<Integer, List<String>> paths = new LinkedHashMap<>();
        for (TimeEntry entry : entries) {
            for (Entry device : entry.getDevices()) {
                List<String> path = paths.computeIfAbsent(device.getDeviceId(), id -> new ArrayList<>());
                String point = device.getCoordinates().toString();
                if (path.isEmpty() || !path.get(path.size() - 1).equals(point)) path.add(point);
            }
        }
        return paths;
    }

    /** The positions step() gives for steps 0..n-1. */
    public static Map<Integer, List<String>> expected(int steps) {
        Map<Integer, List<String>> paths = new LinkedHashMap<>();
        for (int i = 0; i < steps; i++) {
            paths.computeIfAbsent(DOG1, id -> new ArrayList<>()).add((50000 + i) / 1000.0 + " 14.0");
            paths.computeIfAbsent(DOG2, id -> new ArrayList<>()).add("50.1 " + (14000 + i) / 1000.0);
            paths.computeIfAbsent(HUNTER, id -> new ArrayList<>()).add((49900 + i) / 1000.0 + " 14.1");
        }
        return paths;
    }

    /** The file behind a document that document() gives. */
    public static File documentFile(Application app, String name) {
        return new File(app.getCacheDir(), "documents/" + name);
    }

    /** A document the system's file picker returns: a file under the app's cache behind a content uri. */
    public static Uri document(Application app, String name) {
        Uri uri = Uri.parse("content://documents/" + name);
        File file = documentFile(app, name);
        file.getParentFile().mkdirs();
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Collections.singletonList(OpenableColumns.DISPLAY_NAME));
        cursor.setResults(new Object[][]{{name}});
        ShadowContentResolver resolver = shadowOf(app.getContentResolver());
        resolver.setCursor(uri, cursor);
        resolver.registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(read(file)));
        resolver.registerOutputStreamSupplier(uri, () -> {
            try {
                return new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                throw new RuntimeException(e);
            }
        });
        return uri;
    }

    /** A file's bytes; none while it does not exist. */
    public static byte[] read(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (Exception e) {
            return new byte[0];
        }
    }
}
