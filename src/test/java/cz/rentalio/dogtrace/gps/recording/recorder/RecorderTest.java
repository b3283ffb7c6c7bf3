/*
 * Drives the Recorder directly. The first test records three steps, saves them, and checks the
 * notification, the saved folder's files and the recorded paths. The second sets a file split and
 * a maximum duration, feeds phone fixes 20 s apart, and checks that the recording splits into two
 * parts, stops once the duration has passed, and saves each part's fixes.
 */
package cz.rentalio.dogtrace.gps.recording.recorder;

import static cz.rentalio.dogtrace.gps.recording.Hunt.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.host.FusedLocationShadow;
import cz.rentalio.dogtrace.gps.recording.io.PlayerDataManager;
import cz.rentalio.dogtrace.gps.recording.models.entries.TimeEntry;
import cz.rentalio.dogtrace.gps.recording.models.info.InfoFile;
import cz.rentalio.dogtrace.gps.recording.models.summary.SummaryFile;
import cz.rentalio.dogtrace.gps.settings.Settings;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// The recording package is instrumented so that its clock is the looper's clock, which the tests drive.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FusedLocationShadow.class,
        instrumentedPackages = {"cz.rentalio.dogtrace.gps.recording", "com.google.android.gms.location"})
public class RecorderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    @Test
    public void recordsTwoCollarsAndTheHunterAndSavesThem() {
        allowLocation(app);
        Recorder recorder = Recorder.Companion.instance(app);
        // Started before the phone has a fix: the first collar updates are recorded without the hunter.
        recorder.start();
        // Notification 4 is shown while the recording runs and is gone after the save.
        assertNotNull(shadowOf(notifications).getNotification(4));
        for (int i = 0; i < 3; i++) step(app, i);
        InfoFile track = save(app, recorder, "Hunt");
        assertFalse(recorder.isRunning());
        assertNull(shadowOf(notifications).getNotification(4));

        assertEquals("Hunt", track.getTrackName());
        // A saved track lives under tracks in a folder named "record_" plus its id, holding the
        // packed record and info.json.
        File folder = new File(app.getFilesDir(), "tracks/record_" + track.getId());
        assertTrue(new File(folder, "track.dogtracerecord").isFile() && new File(folder, "info.json").isFile());
        List<TimeEntry> entries = entries(app, track.getPath());
        assertEquals(DOG1, entries.get(0).getDevices().get(0).getDeviceId());
        assertEquals(1, entries.get(0).getDevices().size());
        // Each device's points over the three steps must equal the expected paths.
        assertEquals(expected(3), paths(entries));
    }

    @Test
    public void splitsPartsByFileSplitAndStopsAtMaximumDuration() {
        allowLocation(app);
        // Both settings are set to 1; the split then closes a part once it is older than a minute.
        Settings.get().getRecorder().setFileSplit(1);
        Settings.get().getRecorder().setDuration(1);
        Recorder recorder = Recorder.Companion.instance(app);
        recorder.start();
        // A fix every 20 s: the part is older than a minute at 80 s.
        for (int i = 0; i <= 4; i++) {
            // The latitudes are 49.9, 49.901, 49.902, 49.903 and 49.904, sent at 0, 20, 40, 60 and
            // 80 s.
            phone(app, (49900 + i) / 1000.0, 14.1);
            ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        }
        assertTrue(recorder.isRunning());
        // The fifth fix started part 2; each part's path is rendered once.
        List<SummaryFile.Path> rendered = recorder.getRecord().getAllPathsToRender();
        // The paths' text is the failure message, so a wrong count shows what was rendered.
        assertEquals(rendered.toString(), 2, rendered.size());
        assertEquals(49.9, rendered.get(0).getPoints().get(0).latitude, 1e-9);
        // The second part begins with the fifth fix, 49.904.
        assertEquals(49.904, rendered.get(1).getPoints().get(0).latitude, 1e-9);
        // The finished part is written on an IO thread, and the stop packs the folder as it finds it then.
        File part1 = new File(app.getFilesDir(), "recording/entries_part0001");
        // The test waits until part 1's file holds its last fix, 49.903, before the stop packs the
        // folder.
        await(() -> new String(read(part1)).contains("49.903,14.1"));
        // After an hour of looper time, the next fix finds the duration passed and ends the
        // recording; that fix appears in neither part.
        ShadowLooper.idleMainLooper(1, TimeUnit.HOURS);
        phone(app, 49.95, 14.1);
        assertFalse(recorder.isRunning());

        PlayerDataManager io = new PlayerDataManager(app);
        await(() -> io.getAllSavedTracks().size() == 1);
        InfoFile track = io.getAllSavedTracks().get(0);
        // An unnamed track gets the recorder_record name format followed by more text, so its name
        // starts with the format filled with an empty string and is longer.
        String unnamed = String.format(app.getString(R.string.recorder_record), "");
        assertTrue(track.getTrackName().startsWith(unnamed) && track.getTrackName().length() > unnamed.length());
        entries(app, track.getPath()); // unpacks the parts
        // Part 1 holds the hunter's first four fixes, and part 2 only the fifth.
        assertEquals(Arrays.asList("49.9 14.1", "49.901 14.1", "49.902 14.1", "49.903 14.1"),
                paths(io.loadEntriesFile(1).getData()).get(HUNTER));
        assertEquals(Arrays.asList("49.904 14.1"), paths(io.loadEntriesFile(2).getData()).get(HUNTER));
    }
}
