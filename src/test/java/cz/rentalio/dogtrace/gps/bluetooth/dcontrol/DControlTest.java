package cz.rentalio.dogtrace.gps.bluetooth.dcontrol;

import static org.junit.Assert.*;

import android.app.Application;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.bluetooth.data.BluetoothInputManager;
import cz.rentalio.dogtrace.gps.host.FusedLocationShadow;
import cz.rentalio.dogtrace.gps.host.HandDeviceShadow;
import cz.rentalio.dogtrace.gps.host.HandGattShadow;
import cz.rentalio.dogtrace.gps.host.HandStandIn;
import cz.rentalio.dogtrace.gps.host.PlayServicesShadow;
import cz.rentalio.dogtrace.gps.host.Start;
import cz.rentalio.dogtrace.gps.mainui.MainActivity;
import cz.rentalio.dogtrace.gps.settings.Settings;

/**
 * The D-Control sheet of the main screen: shock level, nick and continuous stimulation, LED. Its own sandbox
 * (the extra instrumented package): the app's statics it leaves, a running service among them, stay out of
 * the main-screen tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayServicesShadow.class, FusedLocationShadow.class, HandGattShadow.class, HandDeviceShadow.class},
        instrumentedPackages = {"com.google.android.gms.common", "com.google.android.gms.location", "cz.rentalio.dogtrace.gps.bluetooth.dcontrol"})
public class DControlTest {
    private HandStandIn hand;
    private int dog;

    /** The frame for hand version 3: the collar id big-endian, then shock, tone, LED, saved shock and six zeros. */
    private byte[] frame(int shock, int tone, int led, int saved) {
        byte[] frame = new byte[13];
        for (int i = 0; i < 4; i++) frame[i] = (byte) (dog >> (24 - 8 * i));
        frame[4] = (byte) shock;
        frame[5] = (byte) tone;
        frame[6] = (byte) led;
        frame[7] = (byte) saved;
        return frame;
    }

    /** How many of the frames the hand received since `from` equal the given one; the writer sends from the main looper. */
    private int count(int from, byte[] expected) {
        HandStandIn.idle(300);
        List<byte[]> written = hand.getWritten();
        int n = 0;
        for (byte[] f : written.subList(from, written.size())) if (Arrays.equals(f, expected)) n++;
        return n;
    }

    private static void touch(View view, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
    }

    @Test
    public void shockLevelNickContinuousAndLed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        hand = new HandStandIn(app);
        MainActivity main = Start.launch(app, hand, a -> {});
        main.findViewById(R.id.dcontrol_button).performClick();
        HandStandIn.idle(1500);
        TabLayout tabs = main.findViewById(R.id.dcontrol_tabs);
        assertEquals(3, tabs.getTabCount());
        // The sheet controls the first collar shown.
        dog = BluetoothInputManager.getFirstAvailable().getDeviceId();
        int start = hand.getWritten().size();

        // One step up: level 1, saved to the collar shortly after.
        View up = main.findViewById(R.id.spinner_text_up);
        touch(up, MotionEvent.ACTION_DOWN);
        touch(up, MotionEvent.ACTION_UP);
        Thread.sleep(400);
        assertEquals(1, Settings.get().getDeviceSettings(app, dog).getDcontrol().getActualShock());
        assertEquals(1, count(start, frame(0, 0, 0, 2)));

        // Nick: one frame at the level (sent one-based).
        View shock = main.findViewById(R.id.continuous_button);
        touch(shock, MotionEvent.ACTION_DOWN);
        touch(shock, MotionEvent.ACTION_UP);
        assertEquals(1, count(start, frame(2, 0, 0, 0)));

        // Continuous: repeated while held, no more once released.
        main.findViewById(R.id.cn_switch_button).performClick();
        int from = hand.getWritten().size();
        touch(shock, MotionEvent.ACTION_DOWN);
        Thread.sleep(500);
        touch(shock, MotionEvent.ACTION_UP);
        int held = count(from, frame(2, 0, 0, 0));
        assertTrue(held >= 2);
        Thread.sleep(500);
        assertEquals(held, count(from, frame(2, 0, 0, 0)));

        main.findViewById(R.id.led_switch_button).performClick();
        Thread.sleep(700);
        assertEquals(3, count(start, frame(0, 0, 2, 0)));
        assertTrue(Settings.get().getDeviceSettings(app, dog).getDcontrol().getActualLED());

        // The screen's window goes, as when it is closed: its D-Control view listens no more.
        View view = main.bottomSheet.getActualSheet().getLayoutView();
        main.getWindowManager().removeViewImmediate(main.getWindow().getDecorView());
        assertFalse(BluetoothInputManager.getListeners().contains(view));
    }
}
