/*
 * Exercises MainActivity through its launcher path and its main menu, with Play services, fused
 * location and the hand's Bluetooth link shadowed. The first test launches through Start.launch
 * with a HandStandIn relaying three collars. It then walks the device list, the D-Control sheet,
 * the compass and the map, checking each against BluetoothInputManager's collar data and the bytes
 * the hand received. The second test builds MainActivity directly, opens each menu screen, sets
 * the hunting mode and drives the recorder. Map animations count real time, so Thread.sleep is
 * paired with looper idling rather than only advancing Robolectric's clock.
 */
package cz.rentalio.dogtrace.gps.mainui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Application;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.alerts.geofence.ui.GeofencesActivity;
import cz.rentalio.dogtrace.gps.bluetooth.data.BluetoothInputManager;
import cz.rentalio.dogtrace.gps.bluetooth.data.models.Collar;
import cz.rentalio.dogtrace.gps.bluetooth.data.models.utils.DistanceCalculator;
import cz.rentalio.dogtrace.gps.host.FusedLocationShadow;
import cz.rentalio.dogtrace.gps.host.HandDeviceShadow;
import cz.rentalio.dogtrace.gps.host.HandGattShadow;
import cz.rentalio.dogtrace.gps.host.HandStandIn;
import cz.rentalio.dogtrace.gps.host.PlayServicesShadow;
import cz.rentalio.dogtrace.gps.host.Start;
import cz.rentalio.dogtrace.gps.map.MapFragment;
import cz.rentalio.dogtrace.gps.map.updaters.markers.CollarMarkerUpdater;
import cz.rentalio.dogtrace.gps.map.waypoints.ui.WaypointsActivity;
import cz.rentalio.dogtrace.gps.mainui.utils.MapOverlay;
import cz.rentalio.dogtrace.gps.recording.recorder.Recorder;
import cz.rentalio.dogtrace.gps.recording.stats.StatsActivity;
import cz.rentalio.dogtrace.gps.recording.ui.RecordedTracksActivity;
import cz.rentalio.dogtrace.gps.recording.ui.dialogs.RenameDialog;
import cz.rentalio.dogtrace.gps.settings.Settings;
import cz.rentalio.dogtrace.gps.settings.model.enums.Hunting;
import cz.rentalio.dogtrace.gps.settings.ui.SettingsMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.oscim.core.MapPosition;
import org.oscim.layers.marker.MarkerInterface;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayServicesShadow.class, FusedLocationShadow.class, HandGattShadow.class, HandDeviceShadow.class},
        instrumentedPackages = {"com.google.android.gms.common", "com.google.android.gms.location"})
public class MainActivityTest {

    /**
     * From the launcher to the map; the hand's collars in the device list (tap: stats, double tap: map centred,
     * long press: D-Control, whose tone button writes a frame for that collar) and on the compass.
     */
    @Test
    public void launcherToMapWithCollarsInListDcontrolAndCompass() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HandStandIn hand = new HandStandIn(app);
        MainActivity main = Start.launch(app, hand, a -> {});
        assertTrue(main.getContent() instanceof MapFragment);
        MapFragment map = (MapFragment) main.getContent();

        main.findViewById(R.id.device_list_button).performClick();
        HandStandIn.idle(1500);
        assertTrue(main.bottomSheet.getActualSheet() instanceof DevicesListSheet);
        RecyclerView list = main.findViewById(R.id.animals_listview);
        // The rows are in device id order, 3000001 to 3000003, named Dog 1 to Dog 3. Each distance
        // must be a real value, not the placeholder, and must match DistanceCalculator given the
        // same arguments.
        assertEquals(3, list.getChildCount());
        DistanceCalculator distance = new DistanceCalculator(app);
        for (int i = 0; i < 3; i++) {
            Collar collar = BluetoothInputManager.getCollar(3000001 + i);
            assertEquals("Dog " + (i + 1), text(list.getChildAt(i), R.id.name_text));
            assertNotEquals("---", text(list.getChildAt(i), R.id.distance));
            assertEquals(distance.getDistanceString(collar.getLatitude(), collar.getLongitude(), 1), text(list.getChildAt(i), R.id.distance));
        }

        row(list, 0).performClick();
        // Real time passes before idling, so the click counts as a single tap and not as the first
        // half of a double tap.
        Thread.sleep(600);
        HandStandIn.idle(100);
        Intent stats = shadowOf(main).getNextStartedActivity();
        assertEquals(StatsActivity.class.getName(), stats.getComponent().getClassName());
        // The stats intent carries the tapped collar's id as deviceId, here the first row's
        // 3000001.
        assertEquals(3000001, stats.getIntExtra("deviceId", -1));
        assertFalse(Robolectric.buildActivity(StatsActivity.class, stats).setup().get().isFinishing());

        row(list, 1).performClick();
        // Two clicks in a row on the second row make a double tap, which centres the map on collar
        // 3000002; animate lets the camera move finish.
        row(list, 1).performClick();
        animate();
        MapPosition centre = map.mapController.getMap().getMapPosition();
        Collar second = BluetoothInputManager.getCollar(3000002);
        assertEquals(second.getLatLng().latitude, centre.getLatitude(), 1e-5);
        assertEquals(second.getLatLng().longitude, centre.getLongitude(), 1e-5);

        row(list, 0).performLongClick();
        HandStandIn.idle(1500);
        assertTrue(main.bottomSheet.getActualSheet() instanceof DcontrolSheet);
        TabLayout tabs = main.findViewById(R.id.dcontrol_tabs);
        assertEquals(3, tabs.getTabCount());
        // The D-Control tabs hold one tab per collar, tagged with its device id, and the
        // long-pressed row's collar is the selected tab.
        assertEquals(3000001, tabs.getTabAt(tabs.getSelectedTabPosition()).getTag());
        int before = hand.getWritten().size();
        View low = main.findViewById(R.id.low_button);
        // Down and up are separate events with 300 ms between them, in both real and looper time,
        // so the tone button sees a held press.
        low.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Thread.sleep(300);
        HandStandIn.idle(300);
        low.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        List<byte[]> written = hand.getWritten();
        assertTrue(written.size() > before);
        // The first frame written after the press starts with the collar's device id as a
        // big-endian int, ByteBuffer's default order.
        byte[] frame = written.get(before);
        assertEquals(3000001, ByteBuffer.wrap(frame).getInt());
        assertEquals(1, frame[5]); // low tone

        main.findViewById(R.id.compass_button).performClick();
        HandStandIn.idle(1500);
        CompassFragment compass = (CompassFragment) main.getContent();
        assertEquals(3, ((DevicesListView) compass.getView().findViewById(R.id.devicelist)).getChildCount());
        List<String> drawn = new ArrayList<>();
        // A Canvas that only records the text it is asked to draw, so the compass's distance
        // labels can be checked without rendering.
        compass.getCompassView().draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        });
        for (Collar collar : BluetoothInputManager.getCollarsList()) {
            assertTrue(drawn.contains(distance.getDistanceString(collar.getLatitude(), collar.getLongitude())));
        }

        // back to the same live map, twice: by the compass button (Back outside the map), then by Back
        for (int round = 0; round < 2; round++) {
            main.findViewById(R.id.compass_button).performClick();
            if (round == 1) {
                HandStandIn.idle(500);
                main.onBackPressed();
            }
            HandStandIn.idle(500);
            assertSame(map, main.getContent());
            // Round 0 moves the collar to 49.21 and round 1 to 49.22, so each round checks a new
            // position on the marker.
            double lat = 49.21 + round / 100.0;
            hand.setCollar(1, new HandStandIn.CollarState(3000001, lat, 16.6));
            assertTrue(hand.deliverUntil(() -> BluetoothInputManager.getCollar(3000001).getLatLng().latitude == lat));
            HandStandIn.idle(500);
            boolean moved = false;
            for (MarkerInterface marker : map.mapController.getLayers().getCollarsLayer().getItemList()) {
                // Any marker of collar 3000001 at the new latitude counts, so a collar with more
                // than one marker on the layer still passes.
                moved |= ((CollarMarkerUpdater.Marker) marker).getCollar().getDeviceId() == 3000001 && marker.getPoint().getLatitude() == lat;
            }
            assertTrue(moved);
            double scale = map.mapController.getMap().getMapPosition().getScale();
            main.findViewById(R.id.zoom_in_button).performClick();
            animate();
            // One zoom-in step doubles the map scale; the 1% tolerance allows for the animation
            // stopping just short.
            assertEquals(scale * 2, map.mapController.getMap().getMapPosition().getScale(), scale / 100);
        }
        map.getRecordingButton().performClick();
        assertTrue(Recorder.Companion.instance(main).isRunning());
        // A second click asks for the track's name, and pressing rename in that dialog ends the
        // recording.
        map.getRecordingButton().performClick();
        ((RenameDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.rename).performClick();
        HandStandIn.idle(500);
        assertFalse(Recorder.Companion.instance(main).isRunning());
    }

    /**
     * The main menu's screens open; the lists' "add" result shows the map's overlay; the hunting mode is set and
     * marked; the record button starts a recording and, once named, stops it.
     */
    @Test
    public void menuScreensHuntingModeAndRecordButton() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        HandStandIn.idle(1500);
        // Menu item ids 0 to 3 open these screens in this order; each one must start and stay
        // open.
        Class<?>[] screens = {SettingsMainActivity.class, RecordedTracksActivity.class, GeofencesActivity.class, WaypointsActivity.class};
        Intent waypoints = null;
        for (int i = 0; i < screens.length; i++) {
            menu(main).getMenu().performIdentifierAction(i, 0);
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), started).setup().get();
            assertFalse(screen.isFinishing());
            // After the loop this holds the last intent, the waypoints screen's, whose OK result
            // is sent back below.
            waypoints = started;
        }
        MapFragment map = (MapFragment) main.getContent();
        assertFalse(MapOverlay.isOverlayVisible(map.getOverlays()));
        // An OK result with no data from the waypoints screen makes the map's overlay visible.
        shadowOf(main).receiveResult(waypoints, Activity.RESULT_OK, null);
        HandStandIn.idle(500);
        assertTrue(MapOverlay.isOverlayVisible(map.getOverlays()));

        menu(main).getMenu().performIdentifierAction(4, 0);
        assertEquals(Hunting.BOAR_HUNTING, Settings.get().getHunting());
        // Item 4 selects boar hunting, and its title gains a trailing check mark.
        assertTrue(menu(main).getMenu().getItem(4).getTitle().toString().endsWith("\u2713"));

        Recorder recorder = Recorder.Companion.instance(main);
        map.getRecordingButton().performClick();
        assertTrue(recorder.isRunning());
        assertEquals(main.getString(R.string.recorder_recording), map.getRecordingButtonText().getText().toString());
        map.getRecordingButton().performClick();
        RenameDialog dialog = (RenameDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.rename).performClick();
        HandStandIn.idle(500);
        assertFalse(recorder.isRunning());
        assertEquals(main.getString(R.string.mainui_record), map.getRecordingButtonText().getText().toString());

        // the recording notification's stop button stops it too
        map.getRecordingButton().performClick();
        // The recording notification is taken as the first one posted; its first action's pending
        // intent holds the stop intent, which is fed back through onNewIntent.
        Notification recording = shadowOf(main.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        main.onNewIntent(shadowOf(recording.actions[0].actionIntent).getSavedIntent());
        HandStandIn.idle(500);
        assertFalse(recorder.isRunning());
        assertEquals(main.getString(R.string.mainui_record), map.getRecordingButtonText().getText().toString());
    }

    /** Lets the map's animation run: its animator counts real time. */
    private static void animate() throws InterruptedException {
        // Ten steps of 50 ms, 500 ms in all; each step sleeps real time and then runs the looper
        // for the same span.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            HandStandIn.idle(50);
        }
    }

    private static PopupMenu menu(MainActivity main) {
        // The menu button shows a PopupMenu, and Robolectric keeps the latest one so its items can
        // be driven.
        main.findViewById(R.id.menu_button).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private static View row(RecyclerView list, int position) {
        // Clicks go to the row's single_line view, which takes the row's taps and long presses.
        return list.getChildAt(position).findViewById(R.id.single_line);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
