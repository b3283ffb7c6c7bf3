package cz.rentalio.dogtrace.gps.bluetooth.device_manager;

import static cz.rentalio.dogtrace.gps.settings.ui.SettingsScreensTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Arrays;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.bluetooth.BluetoohDeviceManager;
import cz.rentalio.dogtrace.gps.bluetooth.BluetoothService;
import cz.rentalio.dogtrace.gps.bluetooth.ConnectionManager;
import cz.rentalio.dogtrace.gps.bluetooth.data.BluetoothInputManager;
import cz.rentalio.dogtrace.gps.bluetooth.device_manager.ui.fragments.BaseDeviceFragment;
import cz.rentalio.dogtrace.gps.host.HandDeviceShadow;
import cz.rentalio.dogtrace.gps.host.HandGattShadow;
import cz.rentalio.dogtrace.gps.host.HandStandIn;
import cz.rentalio.dogtrace.gps.settings.Settings;
import cz.rentalio.dogtrace.gps.settings.model.device.DeviceSettings;
import cz.rentalio.dogtrace.gps.settings.model.device.alerts.AlertsSettings;
import cz.rentalio.dogtrace.gps.settings.ui.SettingsMainActivity;
import cz.rentalio.dogtrace.gps.settings.ui.device.SettingsDeviceAlertsActivity;
import cz.rentalio.dogtrace.gps.settings.ui.device.SettingsDeviceCustomizationActivity;

/** The device list and the per-device screens, with two dog collars on the hand stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HandGattShadow.class, HandDeviceShadow.class})
public class DeviceSettingsTest {
    // DOG sits in slot 1 and fills row 0, shown with animal id "1". openFromRow asserts DOG's id,
    // so it only works on that row.
    public static final int DOG = 9312345, DOG2 = 1234567;
    private final Application app = RuntimeEnvironment.getApplication();
    private HandStandIn hand;
    private ServiceController<BluetoothService> service;
    // All three controllers are kept so closeAndRestart can end the screens in order, with main
    // settings last.
    private ActivityController<SettingsMainActivity> main;
    private ActivityController<DeviceListActivity> list;
    private ListView rows;

    @Before
    public void connectAndOpenTheList() {
        // The phone plays the tones; Robolectric's media player is told they are playable.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // Resets settings first, so values asserted after a restart cannot come from an earlier
        // test.
        newInstall(app);
        hand = new HandStandIn(app);
        hand.setCollar(1, new HandStandIn.CollarState(DOG, 49.1, 16.5));
        hand.setCollar(2, new HandStandIn.CollarState(DOG2, 49.2, 16.6));
        service = connect(app, hand);
        // Waiting for version 3 makes the app write version-3 frames, the layout frame builds. A
        // false result fails setup instead of leaving fewer than two rows.
        assertTrue(hand.deliverUntil(() -> BluetoothInputManager.getCollarsList().size() == 2 && Settings.handVersion == 3));

        main = Robolectric.buildActivity(SettingsMainActivity.class).setup();
        main.get().findViewById(R.id.devices_button).performClick();
        // The list is built from the intent that main settings started. Main is then paused and
        // stopped, as when it is covered by the list.
        list = Robolectric.buildActivity(DeviceListActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
        main.pause().stop();
        rows = list.get().findViewById(R.id.listview_edit_animals);
        // Lays out the adapter's rows, so getChildAt returns real row views.
        shadowOf(rows).populateItems();
    }

    @After
    public void disconnect() {
        // Robolectric keeps the app's static state between tests: the service ends as on stopService.
        service.destroy();
    }

    /** As HandStandIn.connect, keeping the app's Bluetooth service to end it after the test. */
    public static ServiceController<BluetoothService> connect(Application app, HandStandIn hand) {
        // Robolectric records a started service without creating it. So this sets the hand as the
        // paired device, toggles the connection and idles 300 ms until the start intent is
        // recorded.
        BluetoohDeviceManager.instance(app).setDeviceInfo(hand.getDevice());
        ConnectionManager.INSTANCE.connectOrDisconnect(app);
        HandStandIn.idle(300);
        // Builds the service from that recorded intent and runs create and then onStartCommand
        // with flags 0 and start id 1. The controller is returned so the caller can destroy it.
        return Robolectric.buildService(BluetoothService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    /** Opens the screen a row's icon starts. */
    <T extends Activity> ActivityController<T> openFromRow(int row, int icon, Class<T> screen) {
        // The click must start a screen whose intent carries the collar's id as the int extra
        // deviceId, which this checks against DOG.
        rows.getChildAt(row).findViewById(icon).performClick();
        Intent next = shadowOf(list.get()).getNextStartedActivity();
        assertEquals(DOG, next.getIntExtra("deviceId", 0));
        // setup runs the screen through create, start and resume; the 100 ms idle lets posted
        // layout and binding work finish.
        ActivityController<T> controller = Robolectric.buildActivity(screen, next).setup();
        HandStandIn.idle(100);
        return controller;
    }

    /** Closes the screens top first; main settings saves as it leaves. Then the app starts again. */
    void closeAndRestart(ActivityController<?> screen) {
        // Ends the top screen, then the list. Main is resumed and then paused, so it runs its
        // saving while leaving.
        screen.pause().stop().destroy();
        list.pause().stop().destroy();
        main.start().resume().pause().stop().destroy();
        // Clearing the in-memory devices and the sharing flag before Settings.init means every
        // later assertion reads what was saved, not what stayed in memory.
        Settings.get().getDevices().clear();
        Settings.get().getHunter().setLocationComunication(false);
        Settings.init(app);
    }

    /** A command frame for hand version 3: the device id big-endian, then nine one-byte fields. */
    static byte[] frame(int id, int... fields) {
        // Four id bytes, high byte first, then each field cut to its low 8 bits. For example, DOG
        // 9312345 is 0x008E1859, giving 00 8E 18 59 before the fields.
        byte[] frame = new byte[4 + fields.length];
        for (int i = 0; i < 4; i++) frame[i] = (byte) (id >> (24 - 8 * i));
        for (int i = 0; i < fields.length; i++) frame[4 + i] = (byte) fields[i];
        return frame;
    }

    /** Whether the app wrote the frame to the hand; its writer sends from the main looper. */
    boolean written(byte[] expected) {
        // Idling lets the main-looper writer send. It then searches every frame written since
        // setup, so an identical earlier frame also counts.
        HandStandIn.idle(200);
        for (byte[] f : hand.getWritten()) if (Arrays.equals(f, expected)) return true;
        return false;
    }

    /** Drags the row's seek bar to the given share of its length, as a finger does. */
    static void slide(View row, float share) {
        SeekBar bar = row.findViewById(R.id.seekbar);
        // Maps the share onto the track between the paddings. With width 200 and padding 10 on
        // each side, share 0.5 gives x = 10 + 0.5 × 180 = 100, and share 1 gives the track's right
        // end.
        float x = bar.getPaddingLeft() + share * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long t = SystemClock.uptimeMillis();
        // Down and up land at the same point, 50 ms apart, on the bar's vertical middle, so the
        // bar jumps to x without a drag.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        HandStandIn.idle(50);
    }

    public static View page(FragmentActivity activity, int deviceId) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Every fragment is cast to BaseDeviceFragment and matched by device id. The page with
            // id -4 holds the hand_gps row used below.
            if (((BaseDeviceFragment) f).getDevice().getDeviceId() == deviceId) return f.getView();
        }
        // Fails the test when no fragment serves that id.
        throw new AssertionError("no page for " + deviceId);
    }

    static void tapRow(View page, int id) {
        // Clicks the row's inner layout, the part that opens its choice dialog. The 50 ms idle
        // lets the dialog show.
        page.findViewById(id).findViewById(R.id.layout).performClick();
        HandStandIn.idle(50);
    }

    /** Switches an alert on with its row's switch, which shows the alert's own settings. */
    static void switchOn(View page, int id) {
        // Clicks the row's compound switch; the 300 ms idle gives the alert's own settings time to
        // appear.
        page.findViewById(id).findViewById(R.id.compound).performClick();
        HandStandIn.idle(300);
    }

    @Test
    public void listSwitchesChannelUpdateRateAndVisibility() {
        assertEquals(2, rows.getChildCount());
        assertEquals("1", ((TextView) rows.getChildAt(0).findViewById(R.id.animal_id)).getText().toString());

        // Channel B for the whole hand: asked, then sent.
        list.get().findViewById(R.id.single_line).findViewById(R.id.channel_icon).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(1));
        press(DialogInterface.BUTTON_POSITIVE);
        // The channel command goes out as a hand-wide frame whose last two fields are 1 and 2. The
        // requested channel is remembered for the hand's later answer.
        assertTrue(written(frame(0, 0, 0, 0, 0, 0, 0, 0, 1, 2)));
        assertEquals("B", Settings.get().getLastRequestedChannel());

        rows.getChildAt(0).findViewById(R.id.update_text).performClick();
        // Choosing the second update rate for row 0 writes a frame to DOG.
        choose(1);
        assertTrue(written(frame(DOG, 0, 0, 0, 0, 0, 0, 0, 3, 6)));

        // Switching row 1 off deactivates DOG2. Its name gets the deactivated suffix at once, and
        // after the restart the collar is hidden, proving the state was saved.
        rows.getChildAt(1).findViewById(R.id.animal_switch).performClick();
        assertTrue(((TextView) rows.getChildAt(1).findViewById(R.id.animal_edit_name)).getText().toString()
                .endsWith("(" + app.getString(R.string.settings_devices_devicedeactivated) + ")"));

        // The customization screen is opened only to have a top screen for closeAndRestart to
        // close.
        closeAndRestart(openFromRow(0, R.id.single_line, SettingsDeviceCustomizationActivity.class));
        assertTrue(Settings.get().getDeviceSettings(app, DOG2).isHidden());
    }

    @Test
    public void customizationKeepsNameColourVolumesAndHandSharing() {
        ActivityController<SettingsDeviceCustomizationActivity> screen = openFromRow(0, R.id.edit_icon, SettingsDeviceCustomizationActivity.class);
        // The pager opens on index 1, not on the first page.
        assertEquals(1, ((ViewPager) screen.get().findViewById(R.id.test_pager)).getCurrentItem());
        View dog = page(screen.get(), DOG);
        DeviceSettings settings = Settings.get().getDeviceSettings(app, DOG);

        ((EditText) dog.findViewById(R.id.edit_text)).setText("Rex");
        RecyclerView colours = dog.findViewById(R.id.color_select);
        // Index 2 of the colour array is the expected third colour, parsed the same way the picker
        // stores it.
        int third = Color.parseColor(app.getResources().getStringArray(R.array.colors)[2]);
        colours.getLayoutManager().findViewByPosition(2).findViewById(R.id.circle).performClick();
        assertEquals(third, settings.getColor());
        // The last entry opens the colour picker; a colour too light to see on the map is refused.
        colours.getLayoutManager().findViewByPosition(colours.getAdapter().getItemCount() - 1).findViewById(R.id.circle).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ViewGroup sliders = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // Sliders 1 to 3 go to 250 and child 4 confirms. That mix is refused as too light, so the
        // picker stays open and the stored colour keeps the third colour.
        for (int i = 1; i <= 3; i++) ((SeekBar) sliders.getChildAt(i)).setProgress(250);
        sliders.getChildAt(4).performClick();
        assertEquals(app.getString(R.string.settings_devices_tolightcolor),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        assertTrue(picker.isShowing());
        assertEquals(third, settings.getColor());

        dog.findViewById(R.id.advanced_button).findViewById(R.id.layout).performClick();
        HandStandIn.idle(100);
        // Dragging to the full length gives training volume 9.
        slide(dog.findViewById(R.id.training_volume), 1f);
        assertEquals(9, settings.getTrainingVolume());
        // One field packs the locate volume plus one into the high nibble, beside 10. With locate
        // volume 2, that is 3 << 4 | 10 = 58.
        assertTrue(written(frame(DOG, 0, 0, 0, 0, 0, 0, (settings.getLocateVolume() + 1) << 4 | 10, 0, 0)));

        // Toggles the hand's location sharing. After the restart it reads enabled even though
        // closeAndRestart cleared the flag, so the value came from storage.
        page(screen.get(), -4).findViewById(R.id.hand_gps).findViewById(R.id.button).performClick();
        assertTrue(written(frame(0, 0, 0, 0, 0, 0, 0, 0, 4, 1)));

        closeAndRestart(screen);
        settings = Settings.get().getDeviceSettings(app, DOG);
        assertEquals("Rex", settings.getName());
        assertEquals(third, settings.getColor());
        assertEquals(9, settings.getTrainingVolume());
        assertTrue(Settings.get().getHunter().isLocationComunicationEnabled());
    }

    @Test
    public void alertSettingsAreSentKeptAndAppliedToAll() throws Exception {
        ActivityController<SettingsDeviceAlertsActivity> screen = openFromRow(0, R.id.alerts_icon, SettingsDeviceAlertsActivity.class);
        // Turned, the screen is made anew with this collar's page again.
        screen.recreate();
        HandStandIn.idle(100);
        View dog = page(screen.get(), DOG);
        AlertsSettings alerts = Settings.get().getDeviceSettings(app, DOG).getAlerts();

        tapRow(dog, R.id.device_mode);
        choose(3);
        // Choice 3 for the hand mode is sent in DOG's frame and read back as mode 3 after the
        // restart.
        assertTrue(written(frame(DOG, 0, 0, 0, 0, 0, 0, 0, 5, 3)));

        switchOn(dog, R.id.move_indication);
        slide(dog.findViewById(R.id.move_sensitivity), 1f);
        assertEquals(9, alerts.getMove().getSensitivity());
        // The move frame packs the delay plus one into the high nibble beside 10. With delay 1,
        // that is 2 << 4 | 10 = 42.
        assertTrue(written(frame(DOG, 0, 0, 0, 0, (alerts.getMove().getDelay() + 1) << 4 | 10, 0, 0, 0, 0)));
        // How the alert shows: with sound too, and which tone.
        dog.findViewById(R.id.move_indication).findViewById(R.id.main_button).performClick();
        Dialog indication = ShadowDialog.getLatestDialog();
        indication.findViewById(R.id.sound).findViewById(R.id.button).performClick();
        indication.findViewById(R.id.ok).performClick();
        assertTrue(alerts.getMove().isNotifySound());
        dog.findViewById(R.id.move_indication).findViewById(R.id.button).performClick();
        // The third tone, index 2, must be stored as R.raw.triple_beep after the dialog's positive
        // button.
        choose(2);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(R.raw.triple_beep, alerts.getMove().getTone());

        switchOn(dog, R.id.boar_hunting_indication);
        tapRow(dog, R.id.boar_hunting_radius);
        choose(4);
        // The boar-hunting time divided by 30, plus one, fills the high nibble beside 6. For a
        // time of 60, that is 3 << 4 | 6 = 54.
        assertTrue(written(frame(DOG, 0, 0, 0, 0, 0, (alerts.getBoarHunting().getTime() / 30 + 1) << 4 | 6, 0, 0, 0)));

        switchOn(dog, R.id.bark_indication);
        tapRow(dog, R.id.bark_threshold);
        // Dialog indices differ from the stored values: bark choice 3 reads back as threshold 80,
        // and circlefence distance choice 4 as radius 120 at the end.
        choose(3);
        switchOn(dog, R.id.geofence_indication);
        tapRow(dog, R.id.geofence_mode);
        choose(2);
        switchOn(dog, R.id.circlefence_indication);
        tapRow(dog, R.id.circlefence_mode);
        choose(2);
        tapRow(dog, R.id.circlefence_distance);
        choose(4);
        switchOn(dog, R.id.signallost_indication);

        // Apply to all: every collar gets a copy of this collar's move settings, and the hand gets them
        // (the pages show sensitivity and delay as the collars report them back).
        dog.findViewById(R.id.move_all).findViewById(R.id.button_off).performClick();
        // Sleeps 800 ms so apply-to-all can copy the settings to every collar and write their
        // frames.
        Thread.sleep(800);
        AlertsSettings other = Settings.get().getDeviceSettings(app, DOG2).getAlerts();
        assertTrue(other.getMove().isEnabled(DOG2));
        assertEquals(R.raw.triple_beep, other.getMove().getTone());
        // Not the same object: DOG2 gets its own copy of the move settings, so later edits to
        // DOG's settings leave it unchanged.
        assertNotSame(alerts.getMove(), other.getMove());
        // DOG2's frame carries DOG's delay, so the copy also reached the hand.
        assertTrue(written(frame(DOG2, 0, 0, 0, 0, (alerts.getMove().getDelay() + 1) << 4 | 10, 0, 0, 0, 0)));

        closeAndRestart(screen);
        alerts = Settings.get().getDeviceSettings(app, DOG).getAlerts();
        // Every choice made above is checked after the reload from storage. A missing value means
        // it was kept only in memory.
        assertEquals(3, alerts.getHand().getMode());
        assertTrue(alerts.getMove().isEnabled(DOG));
        assertEquals(R.raw.triple_beep, alerts.getMove().getTone());
        assertEquals(5, alerts.getBoarHunting().getRadius());
        assertEquals(80, alerts.getBark().getThreshold());
        assertEquals(1, alerts.getGeofence().getMode());
        assertEquals(1, alerts.getCirclefence().getMode());
        assertEquals(120, alerts.getCirclefence().getRadius());
        assertTrue(alerts.getSignallost().isEnabled(DOG));
        // DOG2's copied tone also survives the restart, so apply-to-all saved the other collar
        // too.
        assertEquals(R.raw.triple_beep, Settings.get().getDeviceSettings(app, DOG2).getAlerts().getMove().getTone());
    }
}
