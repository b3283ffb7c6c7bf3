/*
 * Checks that settings survive a save and a reload, and that a cloned settings object is
 * independent of its source. The first test saves a waypoint and one device's bark alert, then
 * reloads them through Settings.init.
 */
package cz.rentalio.dogtrace.gps.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.app.Application;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.settings.model.WaypointSettings;
import cz.rentalio.dogtrace.gps.settings.model.device.alerts.BarkAlertSettings;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void savedSettingsLoadAgainAtStart() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.get().getWaypoints().add(new WaypointSettings("Stand", R.mipmap.point_icon_2, new LatLng(49.5, 16.25), 0xFF00AA00));
        Settings.get().getDeviceSettings(app, 1234567).getAlerts().getBark().setThreshold(80);
        Settings.get().getDeviceSettings(app, 1234567).getAlerts().getBark().setEnabled(true);
        Settings.save(app);

        // Emptying the in-memory waypoints and devices first means anything found after init must
        // have been read back from what save stored.
        Settings.get().getWaypoints().clear();
        Settings.get().getDevices().clear();
        Settings.init(app);

        WaypointSettings waypoint = Settings.get().getWaypoints().get(0);
        assertEquals("Stand", waypoint.getName());
        assertEquals(R.mipmap.point_icon_2, waypoint.getIcon());
        assertEquals(16.25, waypoint.getLatLng().longitude, 0);
        // Device 1234567 is the same id written above, so its bark threshold of 80 and its enabled
        // flag must come back from storage.
        BarkAlertSettings bark = Settings.get().getDeviceSettings(app, 1234567).getAlerts().getBark();
        assertEquals(80, bark.getThreshold());
        assertEquals(true, bark.isEnabled(1234567));
    }

    @Test
    public void cloneIsIndependentOfItsSource() {
        BarkAlertSettings source = new BarkAlertSettings();
        source.setThreshold(40);
        // Changing the copy's threshold from 40 to 20 must leave the source at 40, which shows the
        // two objects share no state.
        BarkAlertSettings copy = JavaJsonClone.clone(source);
        copy.setThreshold(20);
        assertNotSame(source, copy);
        assertEquals(40, source.getThreshold());
        assertEquals(20, copy.getThreshold());
    }
}
