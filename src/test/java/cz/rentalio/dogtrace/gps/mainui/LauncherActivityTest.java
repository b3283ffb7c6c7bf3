/*
 * Covers the launcher's two outcomes. Without PlayServicesShadow the launcher shows an error
 * dialog and finishes only once that dialog is cancelled, starting no screen or service. With the
 * shadow, location granted and BluetoothService already started, it opens MainActivity and
 * finishes.
 */
package cz.rentalio.dogtrace.gps.mainui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import cz.rentalio.dogtrace.gps.bluetooth.BluetoothService;
import cz.rentalio.dogtrace.gps.host.PlayServicesShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    /** A phone without Play services: the launcher shows the error dialog, closes when it is cancelled, and starts nothing. */
    @Test
    public void withoutPlayServicesClosesAndStartsNothing() {
        Application app = RuntimeEnvironment.getApplication();
        // Fine location is granted in both tests, so permission is not what the outcome turns on.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertFalse(launcher.isFinishing());
        dialog.cancel();
        // Idled so that anything the cancel posted to the main looper has run before finishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(launcher.isFinishing());
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedService());
        // The static running flag confirms that no service was created either.
        assertFalse(BluetoothService.Companion.isRunning());
    }

    /** Play services present, location allowed and the Bluetooth service already running: straight to the main screen. */
    @Test
    @Config(shadows = PlayServicesShadow.class, instrumentedPackages = "com.google.android.gms.common")
    public void withServiceRunningOpensMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The service is built and started before the launcher, so isRunning is already true when
        // the launcher is set up.
        ServiceController<BluetoothService> service = Robolectric.buildService(BluetoothService.class).create().startCommand(0, 1);
        assertTrue(BluetoothService.Companion.isRunning());
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertNotNull("the launcher opens the main screen", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
        // Destroyed so the service's running state does not carry into other tests.
        service.destroy();
    }
}
