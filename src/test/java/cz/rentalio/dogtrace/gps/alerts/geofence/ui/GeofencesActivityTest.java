/*
 * Exercises the geofence list screen and its alerts button under Robolectric. The first test adds
 * three fences, then selects, deselects, renames and removes them through the list rows and their
 * popup menus, and finally reloads Settings from preferences to prove the screen saved every
 * change. The second connects a HandStandIn with one collar and checks that the alerts button
 * opens that collar's alert settings with navigateTo 3, where the geofence indication shows.
 */
package cz.rentalio.dogtrace.gps.alerts.geofence.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;

import java.util.ArrayList;
import java.util.Arrays;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.bluetooth.BluetoothService;
import cz.rentalio.dogtrace.gps.bluetooth.data.BluetoothInputManager;
import cz.rentalio.dogtrace.gps.bluetooth.device_manager.DeviceSettingsTest;
import cz.rentalio.dogtrace.gps.host.HandDeviceShadow;
import cz.rentalio.dogtrace.gps.host.HandGattShadow;
import cz.rentalio.dogtrace.gps.host.HandStandIn;
import cz.rentalio.dogtrace.gps.location.model.Coords;
import cz.rentalio.dogtrace.gps.settings.Settings;
import cz.rentalio.dogtrace.gps.settings.model.GeofenceSettings;
import cz.rentalio.dogtrace.gps.settings.ui.SettingsScreensTest;
import cz.rentalio.dogtrace.gps.settings.ui.device.SettingsDeviceAlertsActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HandGattShadow.class, HandDeviceShadow.class})
public class GeofencesActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<BluetoothService> service;

    @Before
    public void start() {
        SettingsScreensTest.newInstall(app);
    }

    @After
    public void disconnect() {
        // Only the alerts test connects a service, so the other test has none to destroy.
        if (service != null) service.destroy();
    }

    // Opens the row's popup menu and calls its click listener directly with the item at that
    // index; in these tests item 0 renames a fence and item 1 removes it.
    static void menuItem(View row, int item) {
        row.findViewById(R.id.more_button).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(item));
    }

    @Test
    public void fencesAreSelectedRenamedRemovedAndKept() {
        ArrayList<GeofenceSettings> saved = Settings.get().getGeofences().getSaved();
        for (String name : new String[]{"Forest", "Meadow", "Pond"}) {
            saved.add(new GeofenceSettings(new ArrayList<>(Arrays.asList(new Coords(49.1, 16.5), new Coords(49.2, 16.5), new Coords(49.2, 16.6))), name));
        }
        Settings.save(app);
        // As the main menu opens it.
        ActivityController<GeofencesActivity> controller = Robolectric.buildActivity(GeofencesActivity.class).setup();
        GeofencesActivity screen = controller.get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // A RecyclerView creates its rows only when laid out, so the test measures it and lays it
        // out by hand at 1000 by 1000.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals(3, list.getChildCount());

        list.getChildAt(1).performClick();
        assertEquals("Meadow", Settings.get().getGeofences().getSelected().getName());
        // The first item_layout in the screen turns the fences off, and its radio, also the first
        // found, shows checked.
        screen.findViewById(R.id.item_layout).performClick();
        assertTrue(Settings.get().getGeofences().isDisabled());
        assertTrue(((RadioButton) screen.findViewById(R.id.radio)).isChecked());
        // Taps closer than 300 ms after a selection are ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // Row 2's own radio selects Pond once the 300 ms have passed.
        list.getChildAt(2).findViewById(R.id.radio).performClick();
        assertEquals("Pond", Settings.get().getGeofences().getSelected().getName());

        // Item 0 of the first row renames Forest to Ridge through the dialog.
        menuItem(list.getChildAt(0), 0);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.edit_text)).setText("Ridge");
        rename.findViewById(R.id.rename).performClick();
        // Idling the main looper and laying out again lets the row show the new name.
        shadowOf(Looper.getMainLooper()).idle();
        list.layout(0, 0, 1000, 1000);
        assertEquals("Ridge", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        // Item 1 of the second row removes Meadow, so two fences remain and Pond stays selected.
        menuItem(list.getChildAt(1), 1);
        controller.pause().stop().destroy();

        // Clearing the list in memory and reading Settings back from preferences proves the screen
        // saved Ridge, the removal and the selection itself.
        saved.clear();
        Settings.init(app);
        saved = Settings.get().getGeofences().getSaved();
        assertEquals(2, saved.size());
        assertEquals("Ridge", saved.get(0).getName());
        assertEquals("Pond", Settings.get().getGeofences().getSelected().getName());
    }

    @Test
    public void alertsButtonOpensTheGeofenceAlertsOfAvailableCollar() {
        HandStandIn hand = new HandStandIn(app);
        hand.setCollar(1, new HandStandIn.CollarState(DeviceSettingsTest.DOG, 49.1, 16.5));
        service = DeviceSettingsTest.connect(app, hand);
        // Waits until the app lists the one collar and the hand reports version 3.
        assertTrue(hand.deliverUntil(() -> BluetoothInputManager.getCollarsList().size() == 1 && Settings.handVersion == 3));
        GeofencesActivity screen = Robolectric.buildActivity(GeofencesActivity.class).setup().get();
        screen.findViewById(R.id.alerts).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SettingsDeviceAlertsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(DeviceSettingsTest.DOG, next.getIntExtra("deviceId", 0));
        // navigateTo 3 picks the page the alerts screen opens on, which here shows the geofence
        // indication.
        assertEquals(3, next.getIntExtra("navigateTo", 0));
        SettingsDeviceAlertsActivity alerts = Robolectric.buildActivity(SettingsDeviceAlertsActivity.class, next).setup().get();
        // Idling 100 ms lets the alerts screen fill in the collar's page before its visibility is
        // read.
        HandStandIn.idle(100);
        assertEquals(View.VISIBLE, DeviceSettingsTest.page(alerts, DeviceSettingsTest.DOG).findViewById(R.id.geofence_indication).getVisibility());
    }
}
