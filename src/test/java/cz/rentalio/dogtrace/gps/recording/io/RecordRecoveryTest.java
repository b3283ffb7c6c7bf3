/*
 * Checks how the launcher handles a recording left behind when the app dies. unfinishedRecording
 * records three Hunt steps with the file split set to 1, waits until the first part is on disk and
 * clears the recorder, so only the recording folder is left. Each test then builds
 * LauncherActivity and answers its dialog. Save packs the folder into one saved track before
 * MainActivity starts, cancel keeps the folder for the next launch, delete removes it, and empty
 * files left by a death must not block the launch.
 */
package cz.rentalio.dogtrace.gps.recording.io;

import static cz.rentalio.dogtrace.gps.recording.Hunt.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import androidx.appcompat.app.AlertDialog;
import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.host.FusedLocationShadow;
import cz.rentalio.dogtrace.gps.host.PlayServicesShadow;
import cz.rentalio.dogtrace.gps.mainui.LauncherActivity;
import cz.rentalio.dogtrace.gps.mainui.MainActivity;
import cz.rentalio.dogtrace.gps.recording.models.entries.TimeEntry;
import cz.rentalio.dogtrace.gps.recording.models.info.InfoFile;
import cz.rentalio.dogtrace.gps.recording.recorder.Recorder;
import cz.rentalio.dogtrace.gps.settings.Settings;
import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * instrumentedPackages has Robolectric instrument these packages, so the two custom shadows reach
 * classes in them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayServicesShadow.class, FusedLocationShadow.class}, instrumentedPackages = {
        "cz.rentalio.dogtrace.gps.recording", "com.google.android.gms.common", "com.google.android.gms.location"})
public class RecordRecoveryTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void unfinishedRecordingIsFoundAndSavedAtLaunch() {
        long startAt = unfinishedRecording();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.save_button).performClick();
        // The app goes on only once the recording is packed, so a new one can't be caught by it.
        assertNull(shadowOf(launcher).peekNextStartedActivity());
        // Packing runs off the main thread, so await runs the looper until the launcher starts its
        // next activity.
        await(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

        PlayerDataManager io = new PlayerDataManager(app);
        // Exactly one saved track and no recording/info.json: saving took the folder up.
        assertTrue(io.getAllSavedTracks().size() == 1 && !new File(app.getFilesDir(), "recording/info.json").exists());
        InfoFile track = io.getAllSavedTracks().get(0);
        List<TimeEntry> entries = entries(app, track.getPath());
        // The awaited part holds 49.901, the hunter's latitude at step 1 ((49900 + 1) / 1000), and
        // the track matches expected(2), so only steps 0 and 1 are in it.
        assertEquals(expected(2), paths(entries));
        assertEquals(startAt, track.getStartAt());
        // The end time is the timestamp of the last entry, and the name below is recorder_record
        // filled with that end date.
        assertEquals(entries.get(entries.size() - 1).getTimestamp(), track.getEndAt());
        assertEquals(String.format(app.getString(R.string.recorder_record), Recorder.Companion.formatDate(new Date(track.getEndAt()))),
                track.getTrackName());
    }

    @Test
    public void cancelKeepsTheRecordingForTheNextLaunchAndDeleteDropsIt() {
        unfinishedRecording();
        Robolectric.buildActivity(LauncherActivity.class).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
        // A second launch must find the recording that cancel kept.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the deletion the confirmation posted before the folder is checked.
        ShadowLooper.idleMainLooper();
        assertNotNull(shadowOf(launcher).getNextStartedActivity());
        // Delete removes the whole recording folder and saves no track.
        assertFalse(new File(app.getFilesDir(), "recording").exists());
        assertTrue(new PlayerDataManager(app).getAllSavedTracks().isEmpty());
    }

    @Test
    public void emptyFilesLeftByADeathDoNotBreakTheLaunch() throws Exception {
        unfinishedRecording();
        // The app died just as it started the next part: its file is there but empty.
        assertTrue(new File(app.getFilesDir(), "recording/entries_part0002").createNewFile());
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
        // Cancel still lets the app go on despite the empty part file, and info.json stays for the
        // next launch.
        assertEquals(MainActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertTrue(new File(app.getFilesDir(), "recording/info.json").exists());

        // It died while rewriting the info instead: the app starts without offering the recording.
        Files.write(new File(app.getFilesDir(), "recording/info.json").toPath(), new byte[0]);
        launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // With an empty info.json no dialog is answered, yet MainActivity is started.
        assertEquals(MainActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    /** Records until the first part is written, then the app dies: only the recording folder is left. */
    private long unfinishedRecording() {
        // allowLocation resets the app's singletons, so each test starts as a new install.
        allowLocation(app);
        Settings.get().getRecorder().setFileSplit(1);
        Recorder recorder = Recorder.Companion.instance(app);
        recorder.start();
        // Taken right after start, for the save test to compare with the track's start.
        long startAt = recorder.getRecord().getInfoFile().getStartAt();
        step(app, 0);
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        step(app, 1);
        // Together with the 30 s above, 61 s of virtual time pass between step 0 and step 2.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        step(app, 2);
        File part = new File(app.getFilesDir(), "recording/entries_part0001");
        // The trailing newline shows the last line with step 1 was written whole.
        await(() -> part.exists() && read(part).contains("49.901") && read(part).endsWith("\n"));
        // Clears the recorder as the app's death would, leaving only the folder on disk.
        recorder.clearAll();
        return startAt;
    }

    private static String read(File file) {
        // A missing or unreadable file reads as empty, so the await keeps polling.
        try {
            return new String(Files.readAllBytes(file.toPath()));
        } catch (Exception e) {
            return "";
        }
    }
}
