/*
 * Records five steps from the main screen's record button, saves the track under a name, and plays
 * it through the TrackPlayer service. A listener fills played with each collar's positions as they
 * are delivered, and the test compares them with the recorded paths. It then checks seeks, double
 * speed and pause against the player's clock, that a live collar is hidden during playback, and
 * that stopping ends the service and brings the live collars back. Time moves only when the test
 * idles the main looper, so the player runs only inside play.
 */
package cz.rentalio.dogtrace.gps.recording.player;

import static cz.rentalio.dogtrace.gps.recording.Hunt.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.SeekBar;
import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.bluetooth.data.BluetoothInputManager;
import cz.rentalio.dogtrace.gps.bluetooth.data.models.Collar;
import cz.rentalio.dogtrace.gps.bluetooth.data.models.Hand;
import cz.rentalio.dogtrace.gps.bluetooth.events.BluetoothDataUpdate;
import cz.rentalio.dogtrace.gps.host.FusedLocationShadow;
import cz.rentalio.dogtrace.gps.location.model.Coords;
import cz.rentalio.dogtrace.gps.mainui.MainActivity;
import cz.rentalio.dogtrace.gps.map.MapController;
import cz.rentalio.dogtrace.gps.recording.io.PlayerDataManager;
import cz.rentalio.dogtrace.gps.recording.models.info.InfoFile;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FusedLocationShadow.class, instrumentedPackages = {"cz.rentalio.dogtrace.gps.recording", "com.google.android.gms.location"})
public class TrackPlayerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /** Each device's positions as playback first delivers them. */
    private final Map<Integer, List<String>> played = new LinkedHashMap<>();

    @Test
    public void playsTheRecordedPositionsInOrderAndRestoresLiveCollars() {
        // Recorded from the map's record button; stopping asks for the name.
        allowLocation(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.recording_button).performClick();
        // Half a second of looper time lets the recording start before the first step arrives.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        for (int i = 0; i < 5; i++) step(app, i);
        main.findViewById(R.id.recording_button).performClick();
        // The second click of the record button opened this dialog.
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.edit_text)).setText("Hunt");
        rename.findViewById(R.id.rename).performClick();
        PlayerDataManager io = new PlayerDataManager(app);
        // The save lands in the list asynchronously, so the test waits until exactly one track is
        // listed.
        await(() -> io.getAllSavedTracks().size() == 1);
        InfoFile track = io.getAllSavedTracks().get(0);
        assertEquals("Hunt", track.getTrackName());
        // This live collar is not in the recording: its id must be gone while playing, and the
        // snapshot taken next must return after stopping.
        collar(3, 23456789, 49.5, 14.5);
        List<String> live = positions();
        BluetoothInputManager.getListeners().add(new BluetoothDataUpdate() {
            @Override public void onCollarUpdated(Collar collar) {
                List<String> path = played.computeIfAbsent(collar.getDeviceId(), id -> new ArrayList<>());
                String point = collar.getLatitude() + " " + collar.getLongitude();
                // A point already in the path is not added again, so seeking back to earlier
                // positions leaves the first-delivered order unchanged.
                if (!path.contains(point)) path.add(point);
            }
            @Override public void onCollarsUpdated(ArrayList<Collar> collars) { }
            @Override public void onCollarsCleared() { }
            @Override public void onHandUpdated(Hand hand) { }
        });

        boolean[] loaded = {false};
        // playTrack only sends a start intent. Robolectric runs no service by itself, so the test
        // builds TrackPlayer from that intent and calls startCommand; the callback flags that the
        // track has loaded.
        TrackPlayer.Companion.playTrack(main, track.getPath(), () -> { loaded[0] = true; return null; });
        ServiceController<TrackPlayer> service = Robolectric.buildService(TrackPlayer.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        await(() -> loaded[0]);
        // The controller's time is in the same millisecond scale as the track's startAt, as the
        // seek checks show.
        TrackPlayer.Controller controller = TrackPlayer.Companion.getController();
        // Six seconds of playback is 30 idles of 200 ms each.
        play(6);
        Map<Integer, List<String>> expected = expected(5);
        assertEquals(expected.get(DOG1), played.get(DOG1));
        assertEquals(expected.get(DOG2), played.get(DOG2));
        // The live collar's id 23456789 must not appear anywhere in the collar list during
        // playback.
        assertFalse(positions().toString().contains("23456789"));
        // The simulated phone location ends at the hunter's fifth and last recorded point, index
        // 4.
        assertEquals(expected.get(HUNTER).get(4), new Coords(BluetoothInputManager.getSimulatedLocation().getLatLng()).toString());
        // The first path the player draws for DOG1 must hold the recorded points in order.
        assertEquals(expected.get(DOG1), MapController.Companion.getInstance().getPlayerPathUpdater().getAllPaths().entrySet().stream()
                .filter(e -> e.getKey().getDeviceId() == DOG1).findFirst().get().getValue().get(0).getPoints().stream()
                .map(Object::toString).collect(Collectors.toList()));

        // Seek back to 3 s, then to the start: the collars stand where they were then (step 1 at 2.5 s; step 0, the first).
        SeekBar seekBar = main.findViewById(R.id.track_player_seekbar);
        // Each pair is a seek bar progress in seconds and the index of the recorded point the dogs
        // should stand on then.
        for (int[] seek : new int[][]{{3, 1}, {0, 0}}) {
            seekBar.setProgress(seek[0]);
            shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
            // Progress counts seconds from the start, so progress 3 sets the time to startAt +
            // 3000.
            assertEquals(track.getStartAt() + seek[0] * 1000, controller.getTime());
            // A single tick is enough for the collars to move to the positions of the new time.
            play(0.2);
            assertEquals(expected.get(DOG1).get(seek[1]), position(DOG1));
            assertEquals(expected.get(DOG2).get(seek[1]), position(DOG2));
        }

        // Twice the speed: a second plays nearly two (from the next tick on); paused: time stands.
        main.findViewById(R.id.track_player_forward).performClick();
        long time = controller.getTime();
        play(1);
        // Five ticks at double speed would give 2000 ms; if the first tick still runs at 200 ms
        // and the next four at 400 ms, the total is 1800 ms, which is the bound checked here.
        assertTrue(controller.getTime() - time >= 1800);
        // The play button toggles playback, and here it pauses it.
        main.findViewById(R.id.track_player_play).performClick();
        time = controller.getTime();
        play(1);
        assertEquals(time, controller.getTime());
        for (int[] seek : new int[][]{{3, 1}, {0, 0}}) { // paused, seeks show the positions of then too
            seekBar.setProgress(seek[0]);
            shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
            assertEquals(expected.get(DOG1).get(seek[1]), position(DOG1));
        }

        // Stopped (the map's back button): the service stops itself on the next tick; live collars come back.
        TrackPlayer.Companion.destroy(app);
        play(0.2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // stopSelf does not destroy a Robolectric service, so the test destroys it so its teardown
        // runs, then idles so the live collars are restored.
        service.destroy();
        ShadowLooper.idleMainLooper();
        assertEquals(live, positions());
    }

    /** Lets the player's timer tick (200 ms of playback a tick at normal speed). */
    private static void play(double seconds) {
        // Math.round(seconds * 5) gives the number of 200 ms idles: 0.2 s gives 1, and 6 s gives
        // 30.
        for (int i = 0; i < Math.round(seconds * 5); i++) ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    private static String position(int deviceId) {
        // findFirst().get() throws if the device is not in the collar list.
        Collar collar = BluetoothInputManager.getCollarsList().stream().filter(c -> c.getDeviceId() == deviceId).findFirst().get();
        return collar.getLatitude() + " " + collar.getLongitude();
    }

    // The "id@lat lon" strings keep the collar list's order, so comparing two snapshots also
    // compares that order.
    private static List<String> positions() {
        return BluetoothInputManager.getCollarsList().stream().map(c -> c.getDeviceId() + "@" + c.getLatitude() + " " + c.getLongitude())
                .collect(Collectors.toList());
    }
}
