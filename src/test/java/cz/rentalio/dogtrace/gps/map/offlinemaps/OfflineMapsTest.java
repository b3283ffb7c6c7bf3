/*
 * Runs offline map downloads under Robolectric against an HTTP server on localhost that serves the
 * map and flag paths; system properties point the app at it before the settings screen is built.
 * Each test taps rows of the screen's lists or calls OfflineMapsManager directly, then polls until
 * its downloading list is empty while running the main looper. It then checks the files under
 * offline_maps, the posted notifications and the screen. Andorra is served whole, Austria stalls
 * partway so it can be cancelled, other map paths answer 500 and flag paths answer 404.
 */
package cz.rentalio.dogtrace.gps.map.offlinemaps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.map.MapFragment;
import cz.rentalio.dogtrace.gps.map.OfflineMapType;
import cz.rentalio.dogtrace.gps.mainui.MainActivity;

/** Offline maps through the screen and OfflineMapsManager, against a local mirror. */
@RunWith(RobolectricTestRunner.class)
public class OfflineMapsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The server error test expects this folder to hold nothing but world.map once the screen is
     * set up.
     */
    private final File maps = new File(app.getFilesDir(), "offline_maps");
    /**
     * Stays closed while a test runs so the Austria response stalls; stop() opens it so the
     * handler thread can return.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private HttpServer server;
    /**
     * The world.map asset, served as Andorra so the saved file can be compared byte for byte.
     */
    private byte[] mapBytes;
    private ActivityController<SettingsOfflineMapsActivity> screen;

    @Before
    public void mirror() throws Exception {
        try (InputStream in = app.getAssets().open("world.map")) { mapBytes = in.readAllBytes(); }
        // Port 0 lets the system pick a free port, which the base URL reads back below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A pool, so the stalled Austria handler does not hold up other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            try (OutputStream out = exchange.getResponseBody()) {
                if (path.equals("/europe/andorra.map")) {
                    // The declared length equals the asset size, so the client gets a complete
                    // body.
                    exchange.sendResponseHeaders(200, mapBytes.length);
                    out.write(mapBytes);
                } else if (path.equals("/europe/austria.map")) {
                    // sends a part, then stalls until the test ends
                    exchange.sendResponseHeaders(200, 1 << 20);
                    // Only 64 KiB (1 << 16) of the announced 1 MiB (1 << 20) is written and
                    // flushed, so the partial file grows but the download cannot finish.
                    out.write(new byte[1 << 16]);
                    out.flush();
                    // The 20 s timeout bounds the stall if the latch is never released.
                    release.await(20, TimeUnit.SECONDS);
                } else {
                    // A length of -1 sends no body; the server error test expects the 500 to end
                    // up as REQUEST_NOT_SUCCESSFUL.
                    exchange.sendResponseHeaders(path.startsWith("/flags/") ? 404 : 500, -1);
                }
            } catch (Exception ignored) {
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // Both URLs are set before the screen is built, so its downloads go to this server.
        System.setProperty("dogtrace.maps.url", base);
        System.setProperty("dogtrace.flags.url", base + "flags/");
        screen = Robolectric.buildActivity(SettingsOfflineMapsActivity.class).setup();
        idle();
    }

    @After
    public void stop() {
        // The activity is torn down first, then the latch is released and the server stopped
        // without waiting for open exchanges.
        screen.pause().stop().destroy();
        release.countDown();
        server.stop(0);
    }

    @Test
    public void downloadFromScreenEnablesOfflineMapThenRemove() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Before any map is downloaded, the offline row in the map-type popup has no click
        // listener.
        assertFalse(offlineRow(main).hasOnClickListeners());

        // an unmetered network: the tap starts the download at once
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
        row(R.id.maps_list_available, "Andorra").performClick();
        // No question dialog, unlike on the metered network of the next test.
        assertNull(ShadowDialog.getLatestDialog());
        // The download runs on other threads, so the test polls until the manager lists nothing as
        // downloading.
        waitFor(() -> OfflineMapsManager.INSTANCE.getDownloadingMaps().isEmpty());

        File map = new File(maps, "andorra.map");
        assertArrayEquals(mapBytes, Files.readAllBytes(map.toPath()));
        // The temporary .downloading file must not remain once the map is complete.
        assertFalse(new File(maps, "andorra.downloading.map").exists());
        assertNotNull(row(R.id.maps_list_downloaded, "Andorra"));
        // The finished download is reported in the downloads channel with the downloaded text.
        Notification done = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("dogtrace_map_downloading", done.getChannelId());
        assertEquals(app.getString(R.string.mapdownload_map_downloaded), done.extras.getString(Notification.EXTRA_TEXT));

        // the map popup now offers the offline type, which shows the downloaded map
        offlineRow(main).performClick();
        idle();
        assertEquals(OfflineMapType.INSTANCE, ((MapFragment) main.getContent()).mapController.getMapType());
        // The offline type's description names the downloaded map.
        assertEquals("Andorra", OfflineMapType.INSTANCE.getDescription(app).toString());

        row(R.id.maps_list_downloaded, "Andorra").findViewById(R.id.remove).performClick();
        // Remove opens a popup menu, whose item is picked by its title.
        clickMenu(app.getString(R.string.mapdownload_remove_map));
        assertFalse(map.exists());
        // With the only map removed, the empty view shows.
        assertTrue(screen.get().findViewById(R.id.empty).isShown());
    }

    @Test
    public void meteredNetworkAsksFirstAndCancelLeavesNoFile() {
        // Robolectric's default active network is mobile, i.e. metered
        row(R.id.maps_list_available, "Austria").performClick();
        // On a metered network the tap only asks; nothing is queued until the question is
        // confirmed.
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(question.isShowing());
        assertTrue(OfflineMapsManager.INSTANCE.getDownloadingMaps().isEmpty());

        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File partial = new File(maps, "austria.downloading.map");
        // Waits until part of the stalled body is on disk, so the cancel hits a running download.
        waitFor(() -> partial.length() > 0);
        // A running download is listed among the downloaded maps, and its menu offers cancel.
        row(R.id.maps_list_downloaded, "Austria").findViewById(R.id.remove).performClick();
        clickMenu(app.getString(R.string.cancel));
        waitFor(() -> OfflineMapsManager.INSTANCE.getDownloadingMaps().isEmpty());
        assertFalse(partial.exists());
        assertFalse(new File(maps, "austria.map").exists());
        // A cancelled download posts no notification.
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    @Test
    public void serverErrorReportsAndLeavesNoMap() {
        // Called directly, bypassing the screen; Albania's path gets 500 from the handler.
        OfflineMapsManager.INSTANCE.downloadStart(app, OfflineMapsManager.Map.ALBANIA);
        waitFor(() -> OfflineMapsManager.INSTANCE.getDownloadingMaps().isEmpty());
        Notification error = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertTrue(error.extras.getString(Notification.EXTRA_TEXT).endsWith("REQUEST_NOT_SUCCESSFUL"));
        assertArrayEquals(new String[]{"world.map"}, maps.list()); // only the copy init made
        // Albania is still offered for download after the failure.
        assertNotNull(row(R.id.maps_list_available, "Albania"));
    }

    private void idle() {
        // Runs main looper tasks due within the next 100 ms of virtual time.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private void waitFor(BooleanSupplier condition) {
        // Up to 400 rounds of a 100 ms idle and a 50 ms real sleep, about 20 s of real time,
        // before the test fails.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 400);
            idle();
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        // One more idle runs what the finished work posted to the main looper.
        idle();
    }

    /** The row of a list on the offline-maps screen that shows the given country name. */
    private View row(int list, String name) {
        ViewGroup rows = screen.get().findViewById(list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // The whole name must match, so a row whose name only contains the text is not picked.
            if (name.contentEquals(((TextView) row.findViewById(R.id.name)).getText())) return row;
        }
        // fail throws, so the null return is never reached.
        fail(name + " not listed");
        return null;
    }

    private void clickMenu(String title) {
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < menu.getMenu().size(); i++) {
            // Fires every item whose title matches through the popup's recorded click listener.
            if (title.contentEquals(menu.getMenu().getItem(i).getTitle()))
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(i));
        }
        idle();
    }

    private View offlineRow(MainActivity main) {
        main.findViewById(R.id.toolbar_change_map_button).performClick();
        idle();
        // The row is looked up in the latest popup window, the one the toolbar button just opened.
        return shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.maptype_offline);
    }
}
