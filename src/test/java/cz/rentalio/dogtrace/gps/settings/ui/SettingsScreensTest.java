/*
 * Drives the settings screens under Robolectric as a user would: it taps rows, picks dialog items
 * and follows the intents each screen starts, then checks both the views and the stored settings.
 * Before every test, newInstall resets storage to defaults and reloads it. After the interaction,
 * each test calls restart, which overwrites the in-memory values with ones that differ from the
 * test's choices and then reloads. The final assertions can therefore pass only when those choices
 * were written to storage. The static helpers tap, choose, press and follow each idle the main
 * looper, so clicks and dialogs take effect before the next step.
 */
package cz.rentalio.dogtrace.gps.settings.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import cz.rentalio.dogtrace.gps.Dogtrace;
import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.bluetooth.device_manager.DevicesManager;
import cz.rentalio.dogtrace.gps.recording.debug.RecorderLogInstance;
import cz.rentalio.dogtrace.gps.recording.recorder.Recorder;
import cz.rentalio.dogtrace.gps.settings.SensorsAvailability;
import cz.rentalio.dogtrace.gps.settings.Settings;
import cz.rentalio.dogtrace.gps.settings.debug.Debug;
import cz.rentalio.dogtrace.gps.settings.debug.LogDialog;
import cz.rentalio.dogtrace.gps.settings.ui.debug.LogActivity;
import cz.rentalio.dogtrace.gps.settings.ui.debug.SettingsDebugActivity;
import cz.rentalio.dogtrace.gps.settings.ui.debug.SettingsDebugLogsActivity;
import cz.rentalio.dogtrace.gps.settings.ui.debug.SettingsDebugLogsDetailActivity;
import cz.rentalio.dogtrace.gps.settings.ui.debug.SettingsDebugTextActivity;
import cz.rentalio.dogtrace.gps.settings.views.MarkerPreview;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Robolectric keeps the app's static state from one test to the next: each test starts as a new
     * install, with the settings loaded and the device manager built on them as Dogtrace does at start.
     */
    public static void newInstall(Application app) {
        // Saving a fresh Data replaces whatever an earlier test stored, so the init below loads
        // defaults rather than leftovers.
        new Settings.Data().save(app);
        Settings.init(app);
        ((Dogtrace) app).deviceManager = new DevicesManager(app);
    }

    @Before
    public void start() {
        newInstall(app);
    }

    /** Taps a settings row (its inner clickable part) or a plain view. */
    public static void tap(Activity activity, int id) {
        View row = activity.findViewById(id);
        // Settings rows carry a clickable child with id layout or button; layout wins when both
        // exist, and a view with neither is clicked itself.
        View inner = row.findViewById(R.id.layout) != null ? row.findViewById(R.id.layout) : row.findViewById(R.id.button);
        (inner != null ? inner : row).performClick();
        // Clicks may post work or show a dialog on the main looper; idling here lets choose and
        // press find the dialog the tap opened.
        ShadowLooper.idleMainLooper();
    }

    /** Picks an item of the single-choice dialog shown last. */
    public static void choose(int position) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // No view is passed, and the position serves as both index and id, so the caller must know
        // the dialog's item order.
        dialog.getListView().performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Clicks a button of the latest dialog, given as a DialogInterface.BUTTON_ constant such as
     * BUTTON_POSITIVE, then runs the main looper.
     */
    public static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Opens the screen the given row of the given screen starts. */
    public static <T extends Activity> ActivityController<T> follow(Activity from, int row, Class<T> screen) {
        tap(from, row);
        // Taking the next started intent consumes it, and the assertion fails at once if the row
        // opened another screen.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // Building from the captured intent keeps its extras, and setup carries the new screen
        // through create, start and resume.
        return Robolectric.buildActivity(screen, next).setup();
    }

    /** What Dogtrace does at the next start: the settings come back from storage, not from memory. */
    static void restart(Application app) {
        Settings.Data data = Settings.get();
        // Each value set here differs from what the screens choose: for example, the screen
        // timeout is set to false where the main-screen test expects true after the reload.
        data.setScreenTimeout(false);
        data.getCompass().setCompassVisible(true);
        data.getCompass().setDistanceVisible(true);
        data.getCompass().setMode(0);
        data.clearMarkers();
        data.getRecorder().setPermanentRecording(false);
        data.getRecorder().setDuration(5);
        data.getDebug().setLogRecord(false);
        // Only this reload can bring back the values the tests expect, so a choice that was never
        // saved shows up as the value written above.
        Settings.init(app);
    }

    @Test
    public void mainScreenKeepsUnitsAndDisplayAndListsMaps() throws Exception {
        // An empty file austria.map in offline_maps is enough for the main screen to list a map,
        // whose name is expected to read Austria.
        new File(app.getFilesDir(), "offline_maps/austria.map").createNewFile();
        ActivityController<SettingsMainActivity> controller = Robolectric.buildActivity(SettingsMainActivity.class).setup();
        SettingsMainActivity main = controller.get();
        assertTrue(((TextView) main.findViewById(R.id.version_text)).getText().toString().contains("build"));
        assertEquals("Austria", ((TextView) main.findViewById(R.id.offline_map_text)).getText().toString());

        // Item 1 of the units dialog and item 1 of the display dialog stand for imperial units and
        // locking the phone, as the two texts checked below show.
        tap(main, R.id.units_button);
        choose(1);
        tap(main, R.id.display_mode_button);
        choose(1);
        assertEquals(app.getString(R.string.settings_main_units_imperial), ((TextView) main.findViewById(R.id.units_text)).getText().toString());
        assertEquals(app.getString(R.string.settings_main_lock_phone), ((TextView) main.findViewById(R.id.display_text)).getText().toString());
        controller.pause().stop().destroy();

        restart(app);
        assertTrue(Settings.get().isScreenTimeout());
        // Units are read from default shared preferences under the key prefered_units, a store
        // that restart leaves untouched.
        assertEquals("imperial", PreferenceManager.getDefaultSharedPreferences(app).getString("prefered_units", null));
    }

    @Test
    public void compassSettingsAreKeptAndCalibrationShowsAccuracy() {
        // The compass feature and a magnetic-field sensor are both registered before
        // SensorsAvailability.check runs, so the check sees a device with a compass.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS, true);
        SensorManager sensors = app.getSystemService(SensorManager.class);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        SensorsAvailability.check(app);
        SettingsMainActivity main = Robolectric.buildActivity(SettingsMainActivity.class).setup().get();
        ActivityController<SettingsCompassActivity> controller = follow(main, R.id.calibrate_button, SettingsCompassActivity.class);
        SettingsCompassActivity compass = controller.get();

        // These taps turn the distance display and the compass off and pick item 2 for car_mode;
        // after restart the test expects false, false and mode 2.
        tap(compass, R.id.distance_checkbox);
        tap(compass, R.id.car_mode);
        choose(2);
        tap(compass, R.id.visiblity_swtich);
        assertEquals(View.GONE, compass.findViewById(R.id.advanced_group).getVisibility());

        CalibrateActivity calibrate = follow(compass, R.id.calibrate, CalibrateActivity.class).get();
        // Every listener the calibration screen registered is told the magnetic sensor reached
        // high accuracy. This is expected to update the status text, show the done button and
        // store the accuracy.
        for (SensorEventListener listener : shadowOf(sensors).getListeners()) {
            listener.onAccuracyChanged(sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
        }
        assertEquals(app.getString(R.string.settings_compass_accuracy_high), ((TextView) calibrate.findViewById(R.id.calibration_status_text)).getText().toString());
        assertEquals(View.VISIBLE, calibrate.findViewById(R.id.calibrate_done_button).getVisibility());
        assertEquals(SensorManager.SENSOR_STATUS_ACCURACY_HIGH, Settings.get().getCompass().getLastCompassAccuracy());
        // Only pause runs before restart, so the reload depends on the choices having been stored
        // by the time the screen pauses.
        controller.pause();

        restart(app);
        assertFalse(Settings.get().getCompass().isCompassVisible());
        assertFalse(Settings.get().getCompass().isDistanceVisible());
        assertEquals(2, Settings.get().getCompass().getMode(app));
    }

    @Test
    public void markerLookIsKeptAndPreviewDrawn() throws Exception {
        SettingsMainActivity main = Robolectric.buildActivity(SettingsMainActivity.class).setup().get();
        ActivityController<SettingsMarkerActivity> controller = follow(main, R.id.markers_button, SettingsMarkerActivity.class);
        SettingsMarkerActivity markers = controller.get();
        // Tapping device_speed turns the speed label off, and seek-bar progress 15 is expected to
        // be stored as a track size of 2.5.
        tap(markers, R.id.device_speed);
        ((SeekBar) markers.findViewById(R.id.size_seekbar_lines)).setProgress(15);

        // The preview draws the marker bitmaps ImageManager renders in the background.
        MarkerPreview preview = markers.findViewById(R.id.preview);
        ArrayList<Bitmap> drawn = new ArrayList<>();
        // The canvas records only bitmaps passed to the drawBitmap overload with source and
        // destination rectangles; other drawing calls do nothing.
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                drawn.add(bitmap);
            }
        };
        preview.layout(0, 0, 400, 400);
        // Polls up to 100 rounds of 100 ms, since the bitmaps come from the background. Each round
        // idles the main looper and draws again, stopping at the first pass that drew anything.
        for (int i = 0; i < 100 && drawn.isEmpty(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            preview.draw(canvas);
        }
        // The five bitmaps therefore all come from the single pass that drew first.
        assertEquals(5, drawn.size());
        controller.pause();

        restart(app);
        assertFalse(Settings.get().getMarkers().getDevice().isSpeed());
        assertEquals(2.5f, Settings.get().getMarkers().getTracksSize(), 0.001f);
    }

    @Test
    public void permanentRecordingStartsTheRecorderAndChoicesAreKept() {
        SettingsMainActivity main = Robolectric.buildActivity(SettingsMainActivity.class).setup().get();
        ActivityController<SettingsRecordingActivity> controller = follow(main, R.id.recording_button, SettingsRecordingActivity.class);
        SettingsRecordingActivity recording = controller.get();
        // Turning on permanent recording shows a confirmation dialog, whose positive button must
        // start the recorder at once.
        tap(recording, R.id.record_mode);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(Recorder.Companion.instance(app).isRunning());
        tap(recording, R.id.duration);
        // Item 4 of the duration dialog is expected to store a duration of 0.
        choose(4);
        controller.pause();

        restart(app);
        assertTrue(Settings.get().getRecorder().isPermanentRecording());
        assertEquals(0, Settings.get().getRecorder().getDuration());
    }

    @Test
    public void aboutLeadsToDebugWhoseFlagsAreKeptAndDumped() throws Exception {
        SettingsMainActivity main = Robolectric.buildActivity(SettingsMainActivity.class).setup().get();
        SettingsAboutActivity about = follow(main, R.id.about_button, SettingsAboutActivity.class).get();
        assertTrue(((TextView) about.findViewById(R.id.version2_text)).getText().toString().startsWith("build"));
        // A long press on the logo opens the debug screen; its intent is built directly here
        // because follow only taps.
        about.findViewById(R.id.dogtracelogo).performLongClick();
        Intent next = shadowOf(about).getNextStartedActivity();
        ActivityController<SettingsDebugActivity> controller = Robolectric.buildActivity(SettingsDebugActivity.class, next).setup();
        SettingsDebugActivity debug = controller.get();
        // Turning log recording on here is what the settings dump and the final reload check, as
        // isLogRecord true.
        tap(debug, R.id.dbg_logRecord);
        // Log on, picture-in-picture log on as installed: the log window opens and shows the app's lines.
        tap(debug, R.id.dbg_log);
        Debug.log("READ 00001011: 01 02");
        Intent window = shadowOf(debug).getNextStartedActivity();
        assertEquals(LogActivity.class.getName(), window.getComponent().getClassName());
        TextView pip = Robolectric.buildActivity(LogActivity.class, window).setup().get().findViewById(R.id.text);
        // Polls up to 50 rounds of 50 ms until the picture-in-picture window shows the logged
        // line.
        for (int i = 0; i < 50 && !pip.getText().toString().contains("READ 00001011: 01 02"); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(pip.getText().toString(), pip.getText().toString().contains("READ 00001011: 01 02"));
        // Picture-in-picture log off: "Log" opens the full-screen log, whose filter keeps the matching lines.
        tap(debug, R.id.dbg_log);
        // dbg_log is tapped once before and once after the picture-in-picture switch; only the tap
        // after the switch is expected to open a LogDialog.
        tap(debug, R.id.dbg_isPipLog);
        tap(debug, R.id.dbg_log);
        LogDialog full = (LogDialog) ShadowDialog.getLatestDialog();
        Debug.log("WRITE 00001012: 03");
        ShadowLooper.idleMainLooper();
        String shown = ((TextView) full.findViewById(R.id.text)).getText().toString();
        // The line logged while the dialog is open appears next to the earlier READ line, so the
        // dialog shows both past and new lines.
        assertTrue(shown, shown.contains("READ 00001011: 01 02") && shown.contains("WRITE 00001012: 03"));
        ((EditText) full.findViewById(R.id.filter)).setText("WRITE");
        full.findViewById(R.id.refresh).performClick();
        ShadowLooper.idleMainLooper();
        shown = ((TextView) full.findViewById(R.id.text)).getText().toString();
        // After filtering by WRITE and refreshing, WRITE 00001012: 03 stays and every line
        // containing READ is gone.
        assertTrue(shown, shown.contains("WRITE 00001012: 03") && !shown.contains("READ"));
        SettingsDebugTextActivity dump = follow(debug, R.id.settings, SettingsDebugTextActivity.class).get();
        // The dump shows the settings as JSON text, with the log recording flag written as
        // "isLogRecord": true.
        assertTrue(((TextView) dump.findViewById(R.id.text)).getText().toString().contains("\"isLogRecord\": true"));
        controller.pause();

        restart(app);
        assertTrue(Settings.get().getDebug().isLogRecord());
    }

    @Test
    public void recorderLogsAreSavedThroughThePickerOrCleared() throws Exception {
        File log = new File(RecorderLogInstance.Companion.getLogFolder(), "recordlog_1.txt");
        Files.write(log.toPath(), "started\nstopped\n".getBytes());
        SettingsDebugLogsActivity logs = Robolectric.buildActivity(SettingsDebugLogsActivity.class).setup().get();
        ViewGroup list = logs.findViewById(R.id.list);
        // One file gives two rows: row 0 clears all logs, as the end of this test shows, and row 1
        // stands for recordlog_1.txt.
        assertEquals(2, list.getChildCount());

        // A long tap shows the log.
        list.getChildAt(1).performLongClick();
        Intent detail = shadowOf(logs).getNextStartedActivity();
        TextView text = Robolectric.buildActivity(SettingsDebugLogsDetailActivity.class, detail).setup().get().findViewById(R.id.text);
        assertEquals("started\nstopped\n", text.getText().toString());

        list.getChildAt(1).performClick();
        // A plain tap asks the system to create a document titled after the file, so the user
        // picks where the copy goes.
        Intent picker = shadowOf(logs).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
        assertEquals("recordlog_1.txt", picker.getStringExtra(Intent.EXTRA_TITLE));
        // The document the user picks in the system's file picker.
        Uri document = Uri.parse("content://com.android.externalstorage.documents/document/primary%3Arecordlog_1.txt");
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // Writes to this content URI land in the byte buffer, which lets the test read what the
        // screen copied.
        shadowOf(app.getContentResolver()).registerOutputStream(document, saved);
        shadowOf(logs).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(document));
        // Waits up to 50 rounds of 100 ms for the first bytes to arrive before the content is
        // compared.
        for (int i = 0; i < 50 && saved.size() == 0; i++) Thread.sleep(100);
        assertEquals("started\nstopped\n", saved.toString());

        list.getChildAt(0).performClick();
        // Tapping row 0 must delete every file in the log folder and close the screen.
        assertEquals(0, RecorderLogInstance.Companion.getLogFolder().listFiles().length);
        assertTrue(logs.isFinishing());
    }
}
