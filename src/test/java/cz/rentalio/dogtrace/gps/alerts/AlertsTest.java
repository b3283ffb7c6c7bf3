/*
 * Drives one dog's alerts end to end under Robolectric: a HandStandIn serves the collar over
 * shadowed Bluetooth, and each change to its state must produce exactly the expected alert or
 * nothing. Setup enables every alert, adds a 100 m circle and a selected square fence, connects,
 * and checks that nothing fires at rest. step waits until the app holds the changed state, then
 * posted or assertSnackbar reads and clears the result. With no screen open the alerts post
 * notifications; with one open they show snackbars.
 */
package cz.rentalio.dogtrace.gps.alerts;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.bluetooth.BluetoohDeviceManager;
import cz.rentalio.dogtrace.gps.bluetooth.BluetoothService;
import cz.rentalio.dogtrace.gps.bluetooth.data.BluetoothInputManager;
import cz.rentalio.dogtrace.gps.bluetooth.data.models.Collar;
import cz.rentalio.dogtrace.gps.bluetooth.device_manager.DeviceListActivity;
import cz.rentalio.dogtrace.gps.bluetooth.device_manager.DeviceSettingsTest;
import cz.rentalio.dogtrace.gps.host.FusedLocationShadow;
import cz.rentalio.dogtrace.gps.host.HandDeviceShadow;
import cz.rentalio.dogtrace.gps.host.HandGattShadow;
import cz.rentalio.dogtrace.gps.host.HandStandIn;
import cz.rentalio.dogtrace.gps.location.model.Coords;
import cz.rentalio.dogtrace.gps.mainui.SnackbarManager;
import cz.rentalio.dogtrace.gps.recording.Hunt;
import cz.rentalio.dogtrace.gps.settings.Settings;
import cz.rentalio.dogtrace.gps.settings.model.GeofenceSettings;
import cz.rentalio.dogtrace.gps.settings.model.device.alerts.AbstractAlertSettings;
import cz.rentalio.dogtrace.gps.settings.model.device.alerts.AlertsSettings;

/** The six alerts of a dog on the hand, past their thresholds and short of them; hunter at 49.0, 16.0. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HandGattShadow.class, HandDeviceShadow.class, FusedLocationShadow.class},
        instrumentedPackages = "com.google.android.gms.location")
public class AlertsTest {
    // The alert notification is posted under this id, and each channel id and the channel group
    // carry it too.
    static final int DOG = 7654321;
    /** Degrees of latitude per metre, near enough. */
    static final double M = 1 / 111_200.0;
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    private final List<String> snackbars = Collections.synchronizedList(new ArrayList<>());
    // Records the text of every snackbar; assertSnackbar compares the list with what one change
    // should show and then clears it.
    private final SnackbarManager.AlertListener listener = s -> snackbars.add(s.getText());
    private HandStandIn hand;
    private ServiceController<BluetoothService> service;
    // Starts 50 m north of the hunter, inside the 100 m circle and inside the fence, whose edges
    // lie 0.003° or about 334 m away.
    private final HandStandIn.CollarState dog = new HandStandIn.CollarState(DOG, 49.0 + 50 * M, 16.0);

    @Before
    public void dogNearTheHunter() throws ReflectiveOperationException {
        Hunt.allowLocation(app);
        Hunt.phone(app, 49.0, 16.0);
        // As in a new process, the collar input starts its alerts and data ages with this app.
        lazy("alertManager", new AlertManager(app));
        lazy("dataManager", BluetoohDeviceManager.instance(app).getAgeOfDataManager());
        AlertsSettings alerts = Settings.get().getDeviceSettings(app, DOG).getAlerts();
        for (AbstractAlertSettings s : Arrays.asList(alerts.getBark(), alerts.getSignallost(), alerts.getMove(),
                alerts.getBoarHunting(), alerts.getCirclefence(), alerts.getGeofence())) {
            s.setEnabled(true);
        }
        // A 100 m circle: at 105 m the dog is still within its margin, at 150 m it alerts.
        alerts.getCirclefence().setRadius(100);
        // A square from 48.997 to 49.003 and 15.997 to 16.003 with the hunter at its centre; the
        // dog at 400 m north is outside it.
        GeofenceSettings fence = new GeofenceSettings(new ArrayList<>(Arrays.asList(new Coords(48.997, 15.997),
                new Coords(49.003, 15.997), new Coords(49.003, 16.003), new Coords(48.997, 16.003))), "Meadow");
        Settings.get().getGeofences().getSaved().add(fence);
        fence.select();

        hand = new HandStandIn(app);
        // Barking 50 stays under the bark threshold, which the test puts between 59 and 60; moving
        // is true so that stopping later alerts.
        dog.barking = 50;
        dog.moving = true;
        hand.setCollar(1, dog);
        service = DeviceSettingsTest.connect(app, hand);
        SnackbarManager.addListener(listener);
        step();
        assertNull(posted());
    }

    @After
    public void disconnect() {
        SnackbarManager.removeListner(listener);
        service.destroy();
    }

    // Writes the value straight into the Kotlin lazy delegate that BluetoothInputManager keeps in
    // a static field for the property, through its private _value field, so later reads return
    // this object instead of building one.
    private void lazy(String name, Object value) throws ReflectiveOperationException {
        Field field = BluetoothInputManager.class.getDeclaredField(name + "$delegate");
        field.setAccessible(true);
        Object lazy = field.get(null);
        Field held = lazy.getClass().getDeclaredField("_value");
        held.setAccessible(true);
        held.set(lazy, value);
    }

    /** Serves the dog as it is now until the app has it, and lets the alerts check it. */
    private void step() {
        hand.setCollar(1, dog);
        assertTrue(hand.deliverUntil(() -> {
            Collar c = BluetoothInputManager.getCollar(DOG);
            // Latitude arrives as text, so it is parsed and compared within 1e-7 degrees, about 1
            // cm; every other field must match exactly.
            return c != null && Math.abs(Double.parseDouble(c.getLatitude()) - dog.lat) < 1e-7 && c.getBarkingRaw() == dog.barking
                    && c.isMoving() == dog.moving && c.isBoarHunting() == dog.boarHunting && c.getRawAgeOfData() == dog.age;
        }));
        for (int i = 0; i < 2; i++) {
            hand.notifyData();
            HandStandIn.idle(250);
        }
    }

    /** The notification the last step posted, if any; then none. */
    private Notification posted() {
        Notification n = shadowOf(notifications).getNotification(DOG);
        notifications.cancelAll();
        return n;
    }

    private void assertNotified(String channel, int title) {
        Notification n = posted();
        assertNotNull(n);
        // The channel id starts with the alert's name and the dog's id, then has a further suffix
        // this check ignores.
        assertTrue(n.getChannelId(), n.getChannelId().startsWith(channel + "_" + DOG + "_"));
        assertEquals("dogtrace_group_alert_device_" + DOG, notifications.getNotificationChannel(n.getChannelId()).getGroup());
        assertEquals(app.getString(title), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    private void assertSnackbar(String text) {
        // Exactly one snackbar must have appeared since the last check, its text filled with the
        // dog's name, and no notification alongside it.
        assertEquals(Collections.singletonList(String.format(text, Settings.get().getDeviceSettings(app, DOG).getName())),
                new ArrayList<>(snackbars));
        snackbars.clear();
        assertNull(posted());
    }

    @Test
    public void alertsFirePastTheirThresholds() {
        // No screen open: notifications on the dog's channels.
        dog.barking = 59;
        // 59 is one short of the bark threshold and posts nothing; 60 reaches it.
        step();
        assertNull(posted());
        dog.barking = 60;
        step();
        assertNotified("dogtrace_alert_barking", R.string.alert_bark_channel);
        // Data 50 old is not yet a lost signal; 70 is.
        dog.age = 50;
        step();
        assertNull(posted());
        dog.age = 70;
        step();
        assertNotified("dogtrace_alert_signallost", R.string.alert_signallost_notifciation);
        dog.age = 0;
        step();
        assertNull(posted());
        assertTrue(snackbars.isEmpty());

        // A screen open: snackbars, one an alert.
        ActivityController<DeviceListActivity> list = Robolectric.buildActivity(DeviceListActivity.class).setup();
        // With the list screen open, stopping shows the move alert as a snackbar and posts no
        // notification.
        dog.moving = false;
        step();
        assertSnackbar(app.getString(R.string.alert_move_stopped));
        dog.boarHunting = true;
        step();
        assertSnackbar(app.getString(R.string.alert_boar_text));
        dog.lat = 49.0 + 105 * M; // within the circle's 10 m margin
        step();
        assertTrue(snackbars.isEmpty());
        // 150 m is past the circle's 100 m and its 10 m margin, so the circle alerts.
        dog.lat = 49.0 + 150 * M;
        step();
        assertSnackbar(app.getString(R.string.alert_circlefence_text_outside));
        dog.lat = 49.0 + 50 * M; // back inside: mode 0 alerts on leaving only
        step();
        assertTrue(snackbars.isEmpty());
        dog.lat = 49.0 + 150 * M; // the second departure alerts too
        step();
        assertSnackbar(app.getString(R.string.alert_circlefence_text_outside));
        // 400 m is past the fence edge at about 334 m; the dog was already outside the circle, so
        // only the geofence snackbar appears.
        dog.lat = 49.0 + 400 * M;
        step();
        assertSnackbar(app.getString(R.string.alert_geofence_outside) + " Meadow");
        list.pause().stop().destroy();
    }

    @Test
    public void geofenceInLeavingModeAlertsOnEveryDeparture() {
        AlertsSettings alerts = Settings.get().getDeviceSettings(app, DOG).getAlerts();
        alerts.getCirclefence().setEnabled(false);
        // Mode 0, leaving only; each pass below leaves the fence and enters it again, with the
        // circle off so only the geofence can post.
        alerts.getGeofence().setMode(0);
        for (int departure = 1; departure <= 2; departure++) {
            dog.lat = 49.0 + 400 * M; // out of the Meadow
            step();
            Notification n = posted();
            assertNotNull("departure " + departure, n);
            assertTrue(n.getChannelId(), n.getChannelId().startsWith("dogtrace_alert_geofence_" + DOG + "_"));
            // With no screen open the title uses the notification string, not the snackbar text of
            // the other test.
            assertEquals(app.getString(R.string.alert_geofence_outside_notification) + " Meadow",
                    n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            dog.lat = 49.0 + 50 * M; // back inside: mode 0 alerts on leaving only
            step();
            assertNull(posted());
        }
    }
}
