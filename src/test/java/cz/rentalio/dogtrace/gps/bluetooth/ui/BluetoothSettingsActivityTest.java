/*
 * Drives the Bluetooth settings screen end to end against a HandStandIn under the Hand GATT and
 * device shadows. The settings main screen's Bluetooth button opens the screen, and a scan lists
 * the hand. A tap on its row bonds it and stores its address, and the service start the app
 * requests is run here until the status is connected. The screen then shows that status, its
 * button stops the service, and the refresh icon scans again. The service controller is kept in a
 * field so the teardown can destroy it.
 */
package cz.rentalio.dogtrace.gps.bluetooth.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.bluetooth.BluetoohDeviceManager;
import cz.rentalio.dogtrace.gps.bluetooth.BluetoothService;
import cz.rentalio.dogtrace.gps.bluetooth.ConnectionManager;
import cz.rentalio.dogtrace.gps.host.HandDeviceShadow;
import cz.rentalio.dogtrace.gps.host.HandGattShadow;
import cz.rentalio.dogtrace.gps.host.HandStandIn;
import cz.rentalio.dogtrace.gps.settings.ui.SettingsMainActivity;
import cz.rentalio.dogtrace.gps.settings.ui.SettingsScreensTest;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HandGattShadow.class, HandDeviceShadow.class})
public class BluetoothSettingsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<BluetoothService> service;

    @After
    public void stopService() {
        // Null when the test ended before the service was built; otherwise destroying it keeps a
        // running service from carrying into later tests.
        if (service != null) service.destroy();
    }

    @Test
    public void scanListsTheHandAndATapPairsAndConnects() {
        SettingsScreensTest.newInstall(app);
        HandStandIn hand = new HandStandIn(app);
        SettingsMainActivity main = Robolectric.buildActivity(SettingsMainActivity.class).setup().get();
        main.findViewById(R.id.bluetooth_button).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        BluetoothSettingsActivity screen = Robolectric.buildActivity(BluetoothSettingsActivity.class, next).setup().get();

        hand.answerScan();
        HandStandIn.idle(100);
        RecyclerView list = screen.findViewById(R.id.available_devices_list);
        assertEquals(1, list.getAdapter().getItemCount());
        // The RecyclerView creates no child views until it is measured and laid out, so
        // getChildAt(0) would be null without these two calls.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals(HandStandIn.NAME, ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());

        list.getChildAt(0).findViewById(R.id.parent).performClick();
        HandStandIn.idle(300);
        assertEquals(HandStandIn.ADDRESS, BluetoohDeviceManager.instance(app).getDeviceAddress());
        // Robolectric records a started service instead of running it, so the recorded intent is
        // used to build and start BluetoothService here.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("bonding done, the app starts its Bluetooth service", started);
        service = Robolectric.buildService(BluetoothService.class, started).create().startCommand(0, 1);
        assertTrue(hand.deliverUntil(() -> ConnectionManager.INSTANCE.getStatus() == ConnectionManager.Status.PAIRED_CONNECTED));
        HandStandIn.idle(100);
        assertEquals(app.getString(R.string.device_connected), ((TextView) screen.findViewById(R.id.status)).getText().toString());
        assertEquals(HandStandIn.NAME, ((TextView) screen.findViewById(R.id.device)).getText().toString());

        Button button = screen.findViewById(R.id.button);
        assertEquals(app.getString(R.string.connection_status_button_connected), button.getText().toString());
        button.performClick();
        // In the connected state the button asks to stop BluetoothService, and the recorded stop
        // request names that class.
        assertEquals(BluetoothService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        screen.findViewById(R.id.refresh_icon).performClick();
        hand.answerScan();
        HandStandIn.idle(100);
        // A second scan answer after refresh still gives one row, so the hand is not listed twice.
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
