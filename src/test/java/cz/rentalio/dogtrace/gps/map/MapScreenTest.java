/*
 * Tests the map screen of MainActivity: collar and hunter markers fed by the hand's frames, stats
 * opened by marker taps, fitting the view to the collars, the map type kept across reloaded
 * Settings, and the long-press tools for measuring, waypoints and geofences. Each test opens
 * MainActivity, through Start.launch or open, and keeps its MapController in the map field. It
 * then drives the view with synthetic touch events and overlay buttons. frames lets the real-time
 * map animations settle, and moveTo sets the exact map centre at which the tools add their points.
 * Location is allowed before each test, and the Bluetooth service that Start.launch began is
 * destroyed after it.
 */
package cz.rentalio.dogtrace.gps.map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.alerts.geofence.ui.dialogs.CreateFenceDialog;
import cz.rentalio.dogtrace.gps.bluetooth.BluetoothService;
import cz.rentalio.dogtrace.gps.bluetooth.ConnectionManager;
import cz.rentalio.dogtrace.gps.bluetooth.data.BluetoothInputManager;
import cz.rentalio.dogtrace.gps.host.FusedLocationShadow;
import cz.rentalio.dogtrace.gps.host.HandDeviceShadow;
import cz.rentalio.dogtrace.gps.host.HandGattShadow;
import cz.rentalio.dogtrace.gps.host.HandStandIn;
import cz.rentalio.dogtrace.gps.host.PlayServicesShadow;
import cz.rentalio.dogtrace.gps.host.Start;
import cz.rentalio.dogtrace.gps.mainui.MainActivity;
import cz.rentalio.dogtrace.gps.mainui.WaypointsSheet;
import cz.rentalio.dogtrace.gps.map.measure.MeasureDialog;
import cz.rentalio.dogtrace.gps.map.updaters.markers.CollarMarkerUpdater;
import cz.rentalio.dogtrace.gps.map.waypoints.ui.WaypointEditDialog;
import cz.rentalio.dogtrace.gps.recording.Hunt;
import cz.rentalio.dogtrace.gps.recording.stats.StatsActivity;
import cz.rentalio.dogtrace.gps.settings.Settings;
import cz.rentalio.dogtrace.gps.settings.model.GeofenceSettings;
import cz.rentalio.dogtrace.gps.settings.model.WaypointSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.oscim.android.MapView;
import org.oscim.core.GeoPoint;
import org.oscim.core.MapPosition;
import org.oscim.core.Point;
import org.oscim.layers.marker.ItemizedLayer;
import org.oscim.layers.marker.MarkerInterface;
import org.oscim.layers.tile.bitmap.BitmapTileLayer;
import org.oscim.tiling.source.UrlTileSource;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

/** The map screen: collar and hunter markers, map types, and the long-press tools. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayServicesShadow.class, FusedLocationShadow.class, HandGattShadow.class, HandDeviceShadow.class},
        instrumentedPackages = {"com.google.android.gms.common", "com.google.android.gms.location"})
public class MapScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    private MapController map;

    @Before
    public void newProcess() {
        Hunt.allowLocation(app);
    }

    @After
    public void endBluetoothService() {
        // Robolectric keeps the app's static state between tests: the service Start.launch began ends as on stopService.
        for (Object listener : new ArrayList<>(ConnectionManager.INSTANCE.getListeners())) {
            // Iterates over a copy, so the loop is unaffected if onDestroy changes the listener
            // list.
            if (listener instanceof BluetoothService) ((BluetoothService) listener).onDestroy();
        }
    }

    /** The hand's collars stand on the map where the hand puts them and move with its frames; taps open stats. */
    @Test
    public void collarMarkersFollowTheHandAndOpenStats() throws Exception {
        // as installed: the launcher asks for the location
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        HandStandIn hand = new HandStandIn(app);
        main = Start.launch(app, hand, a -> {});
        map = ((MapFragment) main.getContent()).mapController;
        TreeMap<Integer, String> expected = new TreeMap<>();
        // Collar n starts at latitude 49.195 + 0.004 × (n − 2) and longitude 16.602 + 0.005 × n.
        // That puts 3000001 at 49.1910 16.6070, 3000002 at 49.1950 16.6120 and 3000003 at 49.1990
        // 16.6170, formatted to four decimals as markers() does.
        for (int n = 1; n <= 3; n++) expected.put(3000000 + n, String.format("%.4f %.4f", 49.195 + 0.004 * (n - 2), 16.602 + 0.005 * n));
        assertEquals(expected, markers());

        hand.setCollar(1, new HandStandIn.CollarState(3000001, 49.2, 16.59));
        hand.setCollar(3, new HandStandIn.CollarState(3000003, 49.18, 16.62));
        assertTrue(hand.deliverUntil(() -> BluetoothInputManager.getCollar(3000001).getLatLng().latitude == 49.2
                && BluetoothInputManager.getCollar(3000003).getLatLng().latitude == 49.18));
        // The looper runs so the marker updater has moved the markers; collar 3000002 gets no new
        // frame and keeps its starting point.
        HandStandIn.idle(500);
        expected.put(3000001, "49.2000 16.5900");
        expected.put(3000003, "49.1800 16.6200");
        assertEquals(expected, markers());

        // the hunter's marker stands at the phone's fix
        MarkerInterface hunter = map.getLayers().getLocationLayerOverlay().getItemList().get(0);
        assertEquals(new GeoPoint(49.195, 16.600), hunter.getPoint());

        // A tap 20 pixels above collar 3000002's position must open that collar's stats.
        tap(new GeoPoint(49.195, 16.612), -20);
        Intent stats = shadowOf(main).getNextStartedActivity();
        if (stats.getComponent() == null) stats = shadowOf(main).getNextStartedActivity(); // after the launcher's question
        assertEquals(StatsActivity.class.getName(), stats.getComponent().getClassName());
        assertEquals(3000002, stats.getIntExtra("deviceId", -1));
    }

    /** In simple icon mode a collar also lies flat on the map; a tap on the flat marker opens its stats too. */
    @Test
    public void flatMarkerTapOpensStats() throws Exception {
        Settings.get().getMarkers().setIconMode(1);
        openWithOneCollar(49.3, 16.7);
        ItemizedLayer layer = map.getLayers().getCollarsLayer();
        // Picks the first FlatMarker on the collar layer; the test fails here if the icon mode put
        // none there.
        MarkerInterface flat = layer.getItemList().stream().filter(m -> m instanceof CollarMarkerUpdater.FlatMarker).findFirst().get();
        // The layer's private gesture listener is reached by reflection and called with the flat
        // marker's index, as a tap on that item would call it.
        Field listener = ItemizedLayer.class.getDeclaredField("mOnItemGestureListener");
        listener.setAccessible(true);
        ((ItemizedLayer.OnItemGestureListener<MarkerInterface>) listener.get(layer)).onItemSingleTapUp(layer.getItemList().indexOf(flat), flat);
        Intent stats = shadowOf(main).getNextStartedActivity();
        assertEquals(StatsActivity.class.getName(), stats.getComponent().getClassName());
        assertEquals(3000001, stats.getIntExtra("deviceId", -1));
    }

    /** Without a fix of the phone, "All" centres the map on the only collar. */
    @Test
    public void showAllCentresOnTheOnlyCollarWithoutAFix() {
        openWithOneCollar(49.3, 16.7);
        // The map is first moved away to 49.0 16.0, so that centring on the collar at 49.3 16.7
        // shows in the position.
        moveTo(49.0, 16.0);
        main.findViewById(R.id.optimize_button).performClick();
        // The fit animates on real time, so frames must run before the position is read.
        frames(500);
        assertEquals(49.3, map.getMap().getMapPosition().getLatitude(), 1e-4);
        assertEquals(16.7, map.getMap().getMapPosition().getLongitude(), 1e-4);
    }

    /** The type chosen in the map's popup is kept and comes back in a new process. */
    @Test
    public void chosenMapTypeIsKept() {
        open();
        assertEquals(DefaultMapType.INSTANCE, map.getMapType());
        main.findViewById(R.id.toolbar_change_map_button).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.maptype_satellite).performClick();
        assertEquals(SatelliteMapType.INSTANCE, map.getMapType());
        assertEquals(app.getString(R.string.map_attribution_satellite), ((TextView) main.findViewById(R.id.map_description)).getText().toString());

        // a new process: settings from storage, a new map screen
        Settings.get().setSelectedMap(DefaultMapType.INSTANCE.getId());
        // The in-memory choice was set back to the default before Settings.init reloads from
        // storage, so a satellite result can only come from what was saved.
        Settings.init(app);
        // With the controller instance cleared, open builds a new controller, which reads the map
        // type from the reloaded settings.
        MapController.Companion.setInstance(null);
        open();
        assertEquals(SatelliteMapType.INSTANCE, map.getMapType());
        // The tile source's URL for a fixed tile shows which source the new map's bitmap tile
        // layer at index 1 uses.
        UrlTileSource tiles = (UrlTileSource) ((BitmapTileLayer) map.getMap().layers().get(1)).getTileSource();
        assertEquals("http://127.0.0.1:9/tile/3/2/1", tiles.getTileUrl(new org.oscim.core.Tile(1, 2, (byte) 3)));
        assertEquals(app.getString(R.string.map_attribution_satellite), ((TextView) main.findViewById(R.id.map_description)).getText().toString());
    }

    /** Long press, measure: a distance between two points, then the area and perimeter of a square. */
    @Test
    public void measuresDistanceAndArea() {
        // Metric units are forced in the default shared preferences, so distances read in m and
        // km.
        app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit().putString("prefered_units", "metric").commit();
        open();
        tool(R.id.measure_distance);
        View overlay = main.findViewById(R.id.overlays);
        addPoint(overlay, 0, 0);
        moveTo(0.003, 0);
        // The tooltip shows the distance from the first point to the map centre: 6371009 m ×
        // 0.003° in radians ≈ 333.6 m, shown as 334 m.
        assertEquals("334 m", ((TextView) main.findViewById(R.id.center_tooltip)).getText().toString());
        addPoint(overlay, 0.005, 0);
        // The second point at 0.005° gives 6371009 × 0.005° in radians ≈ 556.0 m over two points;
        // undo removes it and leaves one point at 0 m.
        assertEquals("556 m", text(overlay, R.id.distance));
        assertEquals("2 points", text(overlay, R.id.count));
        overlay.findViewById(R.id.undo).performClick();
        assertEquals("0 m", text(overlay, R.id.distance));
        overlay.findViewById(R.id.cancel).performClick();

        tool(R.id.measure_area);
        double[][] square = {{0, 0}, {0, 0.01}, {0.01, 0.01}, {0.01, 0}};
        for (double[] corner : square) addPoint(overlay, corner[0], corner[1]);
        // a square of 0.01 degrees at the equator, on the sphere SphericalUtil uses
        double side = 6371009 * Math.toRadians(0.01);
        // side ≈ 1111.95 m, so the perimeter is about 4.45 km and the area, R² × rad × sin(rad),
        // is about 1.236 km² or 123.64 ha.
        double area = 6371009.0 * 6371009.0 * Math.toRadians(0.01) * Math.sin(Math.toRadians(0.01));
        assertEquals(String.format("%.3f km\u00B2", area / 1e6), text(overlay, R.id.area));
        assertEquals(String.format("%.4f ha", area / 1e4), text(overlay, R.id.area_ha));
        assertEquals(String.format("%.2f km", 4 * side / 1000), text(overlay, R.id.perimeter));
        assertEquals("4 points", text(overlay, R.id.count2));
    }

    /** Pasted coordinates in each format the parser takes place a new waypoint; it is edited and deleted from the sheet. */
    @Test
    public void waypointFromPastedCoordinatesEditedAndDeleted() {
        open();
        tool(R.id.add_waypoint);
        View overlay = main.findViewById(R.id.overlays);
        // Each row pairs a pasted text with the coordinates the overlay shows, to five decimals.
        // For example, 12.5' is 12.5 / 60 = 0.20833°, so 49°12.5'N gives 49.20833, and 36.3' is
        // 0.605°, so 16°36.3'E gives 16.60500. 12'30" is the same 12.5'.
        String[][] formats = {
                {"49°12.5'N 16°36.3'E", "49.20833   16.60500"},
                {"49°12'30\"N 16°36'18\"E", "49.20833   16.60500"},
                {"49.123456, 16.654321", "49.12346   16.65432"},
                {"49.5N 16.25E", "49.50000   16.25000"},
        };
        for (String[] format : formats) {
            paste(overlay, format[0]);
            assertEquals(format[0], format[1], text(overlay, R.id.coordinates));
        }
        // Text that is not coordinates brings up the wrong-format toast and leaves the last parsed
        // point in place.
        paste(overlay, "Brno centre");
        assertEquals(app.getString(R.string.waypoint_select_overlay_coords_wrong_format), ShadowToast.getTextOfLatestToast());
        assertEquals("49.50000   16.25000", text(overlay, R.id.coordinates));

        overlay.findViewById(R.id.create_waypoint).performClick();
        Dialog create = ShadowDialog.getLatestDialog();
        assertTrue(create instanceof WaypointEditDialog);
        ((EditText) create.findViewById(R.id.name)).setText("Stand");
        create.findViewById(R.id.ok).performClick();
        frames(300);
        List<WaypointSettings> saved = Settings.get().getWaypoints();
        assertEquals(1, saved.size());
        assertEquals("Stand", saved.get(0).getName());
        assertEquals(49.5, saved.get(0).getLatLng().latitude, 1e-5);
        assertEquals(16.25, saved.get(0).getLatLng().longitude, 1e-5);
        // Saving closes the tool: the overlay container is empty, and the waypoints layer holds
        // the one new marker.
        assertEquals(0, ((ViewGroup) overlay).getChildCount());
        assertEquals(1, map.getLayers().getWaypointsLayer().getItemList().size());

        // the waypoint's marker opens the waypoints sheet; its row menu edits, then deletes it
        tap(new GeoPoint(49.5, 16.25), -20);
        assertTrue(main.bottomSheet.getActualSheet() instanceof WaypointsSheet);
        RecyclerView list = main.findViewById(R.id.recycler_view);
        // Laid out so the RecyclerView creates its row views for getChildAt.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals("Stand", text(list.getChildAt(0), R.id.name));
        rowMenu(list, app.getString(R.string.waypoint_edit));
        Dialog edit = ShadowDialog.getLatestDialog();
        // The edit dialog fills in the stored latitude with six decimals.
        assertEquals("49.500000", ((EditText) edit.findViewById(R.id.lat)).getText().toString());
        ((EditText) edit.findViewById(R.id.name)).setText("High stand");
        ((EditText) edit.findViewById(R.id.lat)).setText("49.51");
        edit.findViewById(R.id.ok).performClick();
        frames(100);
        // Settings.init reloads from storage, so the checks below see what was saved and not only
        // the in-memory copy.
        Settings.init(app);
        assertEquals("High stand", Settings.get().getWaypoints().get(0).getName());
        assertEquals(49.51, Settings.get().getWaypoints().get(0).getLatLng().latitude, 1e-9);
        // Laid out again so the row is rebound with the edited name.
        list.layout(0, 0, 1000, 1000);
        assertEquals("High stand", text(list.getChildAt(0), R.id.name));

        // Deleting must remove the waypoint both from the saved settings and from the map's
        // waypoints layer.
        rowMenu(list, app.getString(R.string.waypoint_delete));
        frames(100);
        Settings.init(app);
        assertTrue(Settings.get().getWaypoints().isEmpty());
        assertTrue(map.getLayers().getWaypointsLayer().getItemList().isEmpty());
    }

    /** Long press, geofence: the drawn polygon is named (not with an empty name), saved and selected. */
    @Test
    public void drawnGeofenceIsSavedAndSelected() {
        open();
        tool(R.id.add_geofence);
        View overlay = main.findViewById(R.id.overlays);
        double[][] corners = {{49.1, 16.5}, {49.2, 16.5}, {49.2, 16.6}, {49.15, 16.7}};
        for (double[] corner : corners) addPoint(overlay, corner[0], corner[1]);
        // Undo removes the fourth corner, 49.15 16.7, so the saved fence has three points.
        overlay.findViewById(R.id.undo).performClick();
        overlay.findViewById(R.id.save).performClick();
        CreateFenceDialog dialog = (CreateFenceDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.rename).performClick();
        // Rename with the field still empty shows the empty-name error and saves no fence.
        assertEquals(app.getString(R.string.fencecreate_rename_empty), ((TextInputLayout) dialog.findViewById(R.id.edit_text_layout)).getError().toString());
        assertTrue(Settings.get().getGeofences().getSaved().isEmpty());
        // Runs pending main-looper work before the name is typed and rename is pressed again.
        ShadowLooper.idleMainLooper();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText("Forest");
        dialog.findViewById(R.id.rename).performClick();
        frames(100);
        assertFalse(dialog.isShowing());

        // kept as a new process finds it
        Settings.init(app);
        GeofenceSettings fence = Settings.get().getGeofences().getSelected();
        assertEquals("Forest", fence.getName());
        List<String> points = new ArrayList<>();
        for (com.google.android.gms.maps.model.LatLng p : fence.getLatLngs()) points.add(p.latitude + " " + p.longitude);
        // The stored corners keep their drawing order, without the one that was undone.
        assertEquals(List.of("49.1 16.5", "49.2 16.5", "49.2 16.6"), points);
    }

    private void open() {
        // visible() attaches the window so the views are laid out and the map view has a size,
        // which tool and tap rely on.
        main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        HandStandIn.idle(500);
        map = ((MapFragment) main.getContent()).mapController;
    }

    /** The map screen with the hand relaying one collar at the point; the phone has no fix. */
    private void openWithOneCollar(double lat, double lng) {
        open();
        HandStandIn hand = new HandStandIn(app);
        hand.setCollar(1, new HandStandIn.CollarState(3000001, lat, lng));
        // The collar is set before connecting, so the first frames already carry it.
        hand.connect(app);
        assertTrue(hand.deliverUntil(() -> BluetoothInputManager.getCollarsList().size() == 1));
        HandStandIn.idle(1000);
    }

    /** Each collar marker's device and position; a device twice on the map fails. */
    private TreeMap<Integer, String> markers() {
        TreeMap<Integer, String> markers = new TreeMap<>();
        for (MarkerInterface item : map.getLayers().getCollarsLayer().getItemList()) {
            CollarMarkerUpdater.Marker marker = (CollarMarkerUpdater.Marker) item;
            String point = String.format("%.4f %.4f", marker.getPoint().getLatitude(), marker.getPoint().getLongitude());
            // put returns the previous value for a key, so a second marker with the same device id
            // fails this assertion.
            assertNull("twice on the map: " + marker.getCollar().getDeviceId(), markers.put(marker.getCollar().getDeviceId(), point));
        }
        return markers;
    }

    /** A long press on the map, then the tool's row in the dialog it opens. */
    private void tool(int row) {
        MapView view = main.findViewById(R.id.map_view);
        // The press lands at the centre of the map view; 800 ms of looper time between down and up
        // makes it a long press.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MeasureDialog);
        dialog.findViewById(row).performClick();
        frames(100);
    }

    /** A tap on the map view dy pixels off the point's screen position. */
    private void tap(GeoPoint point, int dy) {
        MapView view = main.findViewById(R.id.map_view);
        Point screen = new Point();
        // Converts the geographic point to screen pixels in the map's current viewport, before the
        // dy offset is added.
        map.getMap().viewport().toScreenPoint(point, false, screen);
        float x = (float) screen.x, y = (float) screen.y + dy;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Up follows down after 50 ms, which is short enough for a tap; the looper then runs for a
        // second to handle it.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
    }

    /** The user moves the map so its centre is at the point (which the map keeps in whole microdegrees, cut off). */
    private void moveTo(double lat, double lng) {
        // The 3e-7 nudge keeps the truncation to whole microdegrees from landing one microdegree
        // low when a value such as 0.003 sits just under its decimal in binary. The scale 1 << 14
        // is 16384.
        map.getMap().setMapPosition(new MapPosition(lat + 3e-7, lng + 3e-7, 1 << 14));
        frames(100);
    }

    private void addPoint(View overlay, double lat, double lng) {
        moveTo(lat, lng);
        overlay.findViewById(R.id.add_point).performClick();
    }

    private void paste(View overlay, String text) {
        // The text goes onto the system clipboard, which the overlay's paste button reads.
        app.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("coordinates", text));
        overlay.findViewById(R.id.paste).performClick();
        // Frames run so the paste takes effect and any map movement finishes before the shown
        // coordinates are read.
        frames(600);
    }

    private static void rowMenu(RecyclerView list, String title) {
        list.getChildAt(0).findViewById(R.id.more_button).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < menu.getMenu().size(); i++) {
            // contentEquals compares against the title as a CharSequence, since menu titles need
            // not be Strings; the matching item's listener is called directly.
            if (title.contentEquals(menu.getMenu().getItem(i).getTitle())) {
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(i));
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Lets map frames and animations run, which count real time. */
    private static void frames(long millis) {
        // Steps of 20 ms, each sleeping real time and then advancing the main looper by the same
        // amount, so millis is rounded up to a multiple of 20.
        for (long t = 0; t < millis; t += 20) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
