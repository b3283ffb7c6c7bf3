package cz.rentalio.dogtrace.gps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import cz.rentalio.dogtrace.gps.host.PlayServicesShadow;
import cz.rentalio.dogtrace.gps.mainui.LauncherActivity;
import cz.rentalio.dogtrace.gps.mainui.MainActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayServicesShadow.class}, instrumentedPackages = {"com.google.android.gms.common"})
public class SmokeTest {
    @Test
    public void launcherOpensMain() {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        assertNotNull(main.getContent());
    }
}
