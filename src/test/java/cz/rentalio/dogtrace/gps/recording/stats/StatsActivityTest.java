/*
 * Opens the stats screen for DOG2 while a recording runs, feeding steps both before and after it
 * opens. The test checks that the collar's page and the hunter's page show the distance and time
 * of all their recorded points. The collar's final jump of well over 500 m must not count toward
 * its distance.
 */
package cz.rentalio.dogtrace.gps.recording.stats;

import static cz.rentalio.dogtrace.gps.recording.Hunt.*;
import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.bluetooth.data.models.utils.DistanceCalculator;
import cz.rentalio.dogtrace.gps.host.FusedLocationShadow;
import cz.rentalio.dogtrace.gps.recording.recorder.Recorder;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FusedLocationShadow.class, instrumentedPackages = {"cz.rentalio.dogtrace.gps.recording", "com.google.android.gms.location"})
public class StatsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void collarStatsShowTheDistanceAndTimeOfItsRecordedPoints() {
        Recorder recorder = startRecording(app);
        step(app, 0);
        // As the device list and the map markers open it.
        ActivityController<StatsActivity> controller = Robolectric.buildActivity(StatsActivity.class,
                new Intent(app, StatsActivity.class).putExtra("deviceId", DOG2)).setup();
        StatsActivity screen = controller.get();
        for (int i = 1; i < 11; i++) step(app, i);
        // A jump of over 500 m is left out of the distance, not out of the time.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // From the last step's 14.010 to 14.03 is 0.02° of longitude at 50.1° latitude, roughly
        // 1.4 km, so this jump is over the 500 m limit.
        collar(2, DOG2, 50.1, 14.03);
        // The screens hear of collar updates 100 ms after the last one.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);

        float[] metres = new float[1];
        double distance = 0;
        // The expected distance is ten segments, steps 0 to 10, each 0.001° of longitude at 50.1°
        // latitude (about 71 m); the jump is left out. Step 0 came before the screen opened, so
        // the screen must count earlier points too.
        for (int i = 1; i < 11; i++) {
            Location.distanceBetween(50.1, (14000 + i - 1) / 1000.0, 50.1, (14000 + i) / 1000.0, metres);
            distance += metres[0];
        }
        View page = page(screen, DOG2);
        // Formatting through the app's own DistanceCalculator makes the check follow its units and
        // rounding.
        assertEquals(new DistanceCalculator(app).getStringValueOfLength(distance, 0), text(page, R.id.stats_distance_c));
        assertEquals("11 s", text(page, R.id.stats_time_c));

        // The hunter's page (the first): the phone's fixes, one a step.
        ((ViewPager) screen.findViewById(R.id.test_pager)).setCurrentItem(0);
        ShadowLooper.idleMainLooper();
        double hunterDistance = 0;
        for (int i = 1; i < 11; i++) {
            // The hunter moves 0.001° of latitude a step, from 49.900 to 49.910.
            Location.distanceBetween((49900 + i - 1) / 1000.0, 14.1, (49900 + i) / 1000.0, 14.1, metres);
            hunterDistance += metres[0];
        }
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", and
        // position 0 is the hunter's page.
        View hunter = screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.test_pager + ":0").getView();
        assertEquals(new DistanceCalculator(app).getStringValueOfLength(hunterDistance, 0), text(hunter, R.id.stats_distance_c));
        assertEquals("11 s", text(hunter, R.id.stats_time_c));
        // Closed: its pages stop listening and their timers stop.
        controller.pause().stop().destroy();
        // The recording is saved so it does not run on after the test.
        save(app, recorder, "Hunt");
    }

    /** The page the pager shows, which must be the device's. */
    private static View page(StatsActivity screen, int deviceId) {
        // Idling first lets the pager add its fragments before the tag lookup.
        ShadowLooper.idleMainLooper();
        ViewPager pager = screen.findViewById(R.id.test_pager);
        Fragment page = screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.test_pager + ":" + pager.getCurrentItem());
        // The page's animal field must be the requested device, or the text checks would read
        // another device's page.
        assertEquals(deviceId, ((StatsFragment) page).animal.getDeviceId());
        return page.getView();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
