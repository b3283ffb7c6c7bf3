package cz.rentalio.dogtrace.gps.mainui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import cz.rentalio.dogtrace.gps.bluetooth.BluetoothService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    /** A phone without Play services: the launcher closes before it starts anything. */
    @Test
    public void withoutPlayServicesClosesAndStartsNothing() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertTrue(launcher.isFinishing());
        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(BluetoothService.Companion.isRunning());
    }
}
