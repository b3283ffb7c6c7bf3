/*
 * Checks how LocationManager chooses between the phone's fused location and the hand's reported
 * fix by accuracy. The hand is connected through DeviceSettingsTest.connect. handFix then gives it
 * a fix of a set accuracy and runs the periodic source check at once instead of waiting for its
 * timer. At 25 the phone stays the provider. At 8 the hand takes over and later phone fixes no
 * longer move the last location. At 40 the switch back waits for a phone fix.
 */
package cz.rentalio.dogtrace.gps.location;

import static org.junit.Assert.*;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import cz.rentalio.dogtrace.gps.bluetooth.BluetoothService;
import cz.rentalio.dogtrace.gps.bluetooth.data.BluetoothInputManager;
import cz.rentalio.dogtrace.gps.bluetooth.device_manager.DeviceSettingsTest;
import cz.rentalio.dogtrace.gps.host.FusedLocationShadow;
import cz.rentalio.dogtrace.gps.host.HandDeviceShadow;
import cz.rentalio.dogtrace.gps.host.HandGattShadow;
import cz.rentalio.dogtrace.gps.host.HandStandIn;
import cz.rentalio.dogtrace.gps.recording.Hunt;
import kotlin.jvm.functions.Function0;

/** The hunter's position comes from the phone or the hand, whichever the accuracy rules pick. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HandGattShadow.class, HandDeviceShadow.class, FusedLocationShadow.class},
        instrumentedPackages = "com.google.android.gms.location")
public class LocationSourceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager locations = LocationManager.INSTANCE;
    private HandStandIn hand;

    /** The hand reports a fix of the given accuracy; the app's periodic source check runs. */
    private void handFix(int accuracy) throws ReflectiveOperationException {
        HandStandIn.HandState state = new HandStandIn.HandState();
        state.lat = 49.1;
        state.lng = 16.1;
        state.accuracy = accuracy;
        hand.setHand(state);
        // Waits until the frame with the new accuracy has reached BluetoothInputManager, so the
        // source check below sees it.
        assertTrue(hand.deliverUntil(() -> BluetoothInputManager.getHand().getPositionAccuracyInMeters() == accuracy));
        Field timer = LocationManager.class.getDeclaredField("timer");
        timer.setAccessible(true);
        // The timer field is static, hence get(null); its onUpdate function is the check the timer
        // would run later, called directly here.
        Object check = timer.get(null);
        Field onUpdate = check.getClass().getDeclaredField("onUpdate");
        onUpdate.setAccessible(true);
        ((Function0<?>) onUpdate.get(check)).invoke();
        HandStandIn.idle(100);
    }

    @Test
    public void switchesToTheHandWhenItIsAccurateAndBack() throws Exception {
        Hunt.allowLocation(app);
        Hunt.phone(app, 49.0, 16.0);
        hand = new HandStandIn(app);
        ServiceController<BluetoothService> service = DeviceSettingsTest.connect(app, hand);

        handFix(25);
        // An accuracy of 25 does not let the hand take over, so the last location stays the
        // phone's 49.0.
        assertEquals(LocationManager.Provider.ANDROID, locations.getActualProvider());
        assertEquals(49.0, locations.getLastLocation().getLatitude(), 1e-9);

        handFix(8);
        assertEquals(LocationManager.Provider.HAND, locations.getActualProvider());
        assertTrue(hand.deliverUntil(() -> locations.getLastLocation().getLatitude() == 49.1));
        Hunt.phone(app, 49.0, 16.0);
        // With the hand as provider, the phone fix just given leaves the last location at the
        // hand's 49.1.
        assertEquals(49.1, locations.getLastLocation().getLatitude(), 1e-9);

        // Poor hand accuracy: the phone is asked for a fix and wins if it is no worse.
        handFix(40);
        assertEquals(LocationManager.Provider.HAND, locations.getActualProvider());
        Hunt.phone(app, 49.0, 16.0);
        assertEquals(LocationManager.Provider.ANDROID, locations.getActualProvider());
        Hunt.phone(app, 49.0, 16.0);
        assertEquals(49.0, locations.getLastLocation().getLatitude(), 1e-9);
        service.destroy();
    }
}
