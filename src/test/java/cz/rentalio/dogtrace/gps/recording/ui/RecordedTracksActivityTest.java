/*
 * Exercises the saved-tracks screen. Rows show each track's name and duration, a tap plays the
 * track and closes the screen, and an old-format track is dimmed and converted after confirmation.
 * Rename and delete change the files only when confirmed, export and import through picked
 * documents give an equal track, and a document of another kind is refused. Robolectric starts
 * nothing by itself, so started activities, services and document pickers are read from the
 * shadows and built or answered by the test.
 */
package cz.rentalio.dogtrace.gps.recording.ui;

import static cz.rentalio.dogtrace.gps.recording.Hunt.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.host.FusedLocationShadow;
import cz.rentalio.dogtrace.gps.mainui.MainActivity;
import cz.rentalio.dogtrace.gps.recording.io.PlayerDataManager;
import cz.rentalio.dogtrace.gps.recording.models.info.InfoFile;
import cz.rentalio.dogtrace.gps.recording.player.TrackPlayer;
import cz.rentalio.dogtrace.gps.recording.recorder.Recorder;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FusedLocationShadow.class, instrumentedPackages = {"cz.rentalio.dogtrace.gps.recording", "com.google.android.gms.location"})
public class RecordedTracksActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    // open sets this controller, so a test can pause and resume the screen it opened.
    private ActivityController<RecordedTracksActivity> controller;

    @Test
    public void savedTrackListsWithNameAndDuration() {
        Recorder recorder = startRecording(app);
        for (int i = 0; i < 3; i++) step(app, i);
        // Seventy-five minutes of looper time before the save gives the "1 h 15 min" duration
        // checked below.
        ShadowLooper.idleMainLooper(75, TimeUnit.MINUTES);
        InfoFile track = save(app, recorder, "Morning drive");

        // From the map's menu.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.menu_button).performClick();
        // Menu action 1 starts RecordedTracksActivity, as the next lines check.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(1, 0);
        Intent tracks = shadowOf(main).getNextStartedActivity();
        assertEquals(RecordedTracksActivity.class.getName(), tracks.getComponent().getClassName());
        RecordedTracksActivity screen = Robolectric.buildActivity(RecordedTracksActivity.class, tracks).setup().get();
        View row = list(screen).getChildAt(0);
        assertEquals("Morning drive", text(row, R.id.name));
        assertEquals("1 h 15 min", text(row, R.id.duration));
        // A current-format track's convert marker is hidden.
        assertEquals(View.GONE, row.findViewById(R.id.convert).getVisibility());

        // A tap plays the track and goes back to the map once it plays there.
        row.performClick();
        // Tapping the row sends the track's path to the player service as the "path" extra.
        Intent play = shadowOf(app).getNextStartedService();
        assertEquals(track.getPath(), play.getStringExtra("path"));
        ServiceController<TrackPlayer> player = Robolectric.buildService(TrackPlayer.class, play).create().startCommand(0, 1);
        // The screen finishes itself once the player service is running.
        await(screen::isFinishing);
        TrackPlayer.Companion.destroy(app);
        // A 200 ms tick lets the player stop itself before the test destroys it.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        player.destroy();
    }

    @Test
    public void oldTrackIsDimmedAndConvertedOnTap() throws Exception {
        allowLocation(app);
        // As the first version of the app left it.
        File old = new File(app.getFilesDir(), "tracks/old_hunt");
        // The folder holds an info.json with version 1 and a track.geojson; a dog's coordinates
        // are [lon, lat].
        old.mkdirs();
        Files.write(new File(old, "info.json").toPath(),
                "{\"startTimestamp\":1600000000000,\"endTimestamp\":1600000010000,\"name\":\"Old hunt\",\"version\":1}".getBytes());
        Files.write(new File(old, "track.geojson").toPath(), ("{\"type\":\"FeatureCollection\",\"features\":[{\"type\":\"Feature\","
                + "\"geometry\":{\"type\":\"LineString\",\"coordinates\":[[14.0,50.0],[14.0,50.001]]},"
                + "\"properties\":{\"deviceId\":12345671,\"id\":1,\"name\":\"Rex\",\"type\":\"dog\",\"time\":[0,5000],\"state\":[0,1]}}]}").getBytes());
        RecordedTracksActivity screen = open();
        View row = list(screen).getChildAt(0);
        assertEquals("Old hunt", text(row, R.id.name));
        assertEquals(View.VISIBLE, row.findViewById(R.id.convert).getVisibility());
        // An old-format row shows its convert marker and is drawn at 0.6 alpha.
        assertEquals(0.6f, row.getAlpha(), 0.01);

        row.performClick();
        // Confirms the conversion.
        press(DialogInterface.BUTTON_POSITIVE);
        // The test waits for the result dialog and for the converted copy to be listed beside the
        // old track, two tracks in all.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && new PlayerDataManager(app).getAllSavedTracks().size() == 2);
        ShadowDialog.getLatestDialog().dismiss();
        ShadowLooper.idleMainLooper();
        // Dismissing the result finishes the screen, which then starts a fresh copy of itself
        // through the intent read next.
        assertTrue(screen.isFinishing());
        Intent again = shadowOf(screen).getNextStartedActivity();
        RecyclerView tracks = list(Robolectric.buildActivity(RecordedTracksActivity.class, again).setup().get());
        // Row order is not fixed, so the converted row is taken to be the one whose convert marker
        // is hidden.
        View converted = tracks.getChildAt(0).findViewById(R.id.convert).getVisibility() == View.GONE ? tracks.getChildAt(0) : tracks.getChildAt(1);
        assertEquals("Old hunt", text(converted, R.id.name));
        assertEquals(1f, converted.getAlpha(), 0.01);
    }

    @Test
    public void renameAndDeleteChangeTheFilesOnlyWhenConfirmed() {
        InfoFile track = record(app, 2, "Hunt");
        File folder = new File(app.getFilesDir(), "tracks/" + track.getPath());
        RecordedTracksActivity screen = open();

        menu(list(screen).getChildAt(0), R.id.rename);
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText name = rename.findViewById(R.id.edit_text);
        assertEquals("Hunt", name.getText().toString());
        name.setText("Ridge");
        // Cancel must leave the stored name as it was, even though the field was edited.
        rename.findViewById(R.id.cancel).performClick();
        ShadowLooper.idleMainLooper();
        // saved reads the name back from storage, not from the row.
        assertEquals("Hunt", saved().getTrackName());
        menu(list(screen).getChildAt(0), R.id.rename);
        rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.edit_text)).setText("Ridge");
        rename.findViewById(R.id.rename).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Ridge", saved().getTrackName());
        assertEquals("Ridge", text(list(screen).getChildAt(0), R.id.name));

        menu(list(screen).getChildAt(0), R.id.delete);
        // Declining the delete keeps the record file.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(new File(folder, "track.dogtracerecord").isFile());
        menu(list(screen).getChildAt(0), R.id.delete);
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(folder.exists());
        assertEquals(0, list(screen).getChildCount());
        // Pausing and resuming the now-empty screen makes it show its no-tracks message.
        controller.pause().resume();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_tracks_error).getVisibility());
    }

    @Test
    public void exportToAPickedDocumentAndItsImportGiveAnEqualTrack() throws Exception {
        InfoFile track = record(app, 3, "Hunt");
        RecordedTracksActivity screen = open();
        ShadowActivity shadow = shadowOf(screen);

        menu(list(screen).getChildAt(0), R.id.export);
        // Export opens a create-document picker, suggesting the track name plus ".dogtracerecord"
        // as the title.
        Intent create = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        assertEquals("Hunt.dogtracerecord", create.getStringExtra(Intent.EXTRA_TITLE));
        Uri document = document(app, "hunt.dogtracerecord");
        // The test answers the picker with its own document; the record is written by the time the
        // result returns, so no wait is needed.
        shadow.receiveResult(create, Activity.RESULT_OK, new Intent().setData(document));
        assertTrue(documentFile(app, "hunt.dogtracerecord").length() > 0);
        // KML and GPX go to their own documents.
        menu(list(screen).getChildAt(0), R.id.export_kml);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(document(app, "hunt.kml")));
        menu(list(screen).getChildAt(0), R.id.export_gpx);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(document(app, "hunt.gpx")));
        // The KML and GPX are written in the background, so the test waits for both closing tags.
        await(() -> new String(read(documentFile(app, "hunt.kml"))).endsWith("</kml>") && new String(read(documentFile(app, "hunt.gpx"))).endsWith("</gpx>"));

        screen.findViewById(R.id.import_button).performClick();
        Intent open = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.getAction());
        // The picked document is handed on to ImportRecordActivity through the next started
        // intent.
        shadow.receiveResult(open, Activity.RESULT_OK, new Intent().setData(document));
        Intent importing = shadow.getNextStartedActivity();
        assertEquals(ImportRecordActivity.class.getName(), importing.getComponent().getClassName());
        // The list is paused while the import runs, so resuming it afterwards shows the new track
        // in a second row.
        controller.pause();
        ImportRecordActivity importScreen = Robolectric.buildActivity(ImportRecordActivity.class, importing).setup().get();
        await(importScreen::isFinishing);
        controller.resume();
        assertEquals(2, list(screen).getChildCount());
        // The imported track must equal the original.
        assertImportedCopy(app, track);

        // A document of another kind is refused: an error, and no track.
        Files.write(documentFile(app, "notes.txt").toPath(), "notes".getBytes());
        // The notes.txt document was written just before this import.
        screen.findViewById(R.id.import_button).performClick();
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(document(app, "notes.txt")));
        importScreen = Robolectric.buildActivity(ImportRecordActivity.class, shadow.getNextStartedActivity()).setup().get();
        // The refusal shows an error dialog, and confirming it finishes the import screen without
        // saving a track.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(importScreen.isFinishing());
        assertEquals(2, new PlayerDataManager(app).getAllSavedTracks().size());
    }

    /** As the main menu opens it (the first test goes through the menu). */
    private RecordedTracksActivity open() {
        controller = Robolectric.buildActivity(RecordedTracksActivity.class).setup();
        return controller.get();
    }

    private static RecyclerView list(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // Idling lets the adapter's rows arrive. Measuring and laying out at 1000×1000 makes the
        // RecyclerView create child views; without a layout, getChildAt returns nothing.
        ShadowLooper.idleMainLooper();
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        return list;
    }

    /** Picks the item from the row's "more" menu. */
    private void menu(View row, int item) {
        row.findViewById(R.id.more_button).performClick();
        // The row's menu opens as a popup window whose content is a ListView of MenuItems.
        ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getCount(); i++) {
            // Every entry with a matching id is clicked, with its position passed as both position
            // and id.
            if (((MenuItem) menu.getItemAtPosition(i)).getItemId() == item) menu.performItemClick(null, i, i);
        }
        ShadowLooper.idleMainLooper();
    }

    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling runs what the button queued before the caller checks files or the list.
        ShadowLooper.idleMainLooper();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private InfoFile saved() {
        // The first saved track read from storage, so a check sees what was written and not what
        // the row shows.
        return new PlayerDataManager(app).getAllSavedTracks().get(0);
    }
}
