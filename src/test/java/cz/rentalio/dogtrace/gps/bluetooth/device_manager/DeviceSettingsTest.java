package cz.rentalio.dogtrace.gps.bluetooth.device_manager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static cz.rentalio.dogtrace.gps.settings.ui.SettingsScreensTest.*;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.app.Dialog;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import org.robolectric.shadows.ShadowDialog;
import cz.rentalio.dogtrace.gps.bluetooth.device_manager.ui.fragments.BaseDeviceFragment;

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
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Arrays;
import java.util.List;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.bluetooth.BluetoohDeviceManager;
import cz.rentalio.dogtrace.gps.bluetooth.BluetoothService;
import cz.rentalio.dogtrace.gps.bluetooth.ConnectionManager;
import cz.rentalio.dogtrace.gps.bluetooth.data.BluetoothInputManager;
import cz.rentalio.dogtrace.gps.host.HandDeviceShadow;
import cz.rentalio.dogtrace.gps.host.HandGattShadow;
import cz.rentalio.dogtrace.gps.host.HandStandIn;
import cz.rentalio.dogtrace.gps.settings.Settings;
import cz.rentalio.dogtrace.gps.settings.ui.SettingsMainActivity;
import cz.rentalio.dogtrace.gps.settings.ui.device.SettingsDeviceCustomizationActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HandGattShadow.class, HandDeviceShadow.class})
public class DeviceSettingsTest {
    static final int DOG = 9312345, DOG2 = 1234567;
    private final Application app = RuntimeEnvironment.getApplication();
    private HandStandIn hand;
    private ServiceController<BluetoothService> service;

    @Before
    public void connect() {
        hand = new HandStandIn(app);
        hand.setCollar(1, new HandStandIn.CollarState(DOG, 49.1, 16.5));
        hand.setCollar(2, new HandStandIn.CollarState(DOG2, 49.2, 16.6));
        service = connect(app, hand);
        assertTrue(hand.deliverUntil(() -> BluetoothInputManager.getCollarsList().size() == 2 && Settings.handVersion == 3));
    }

    @After
    public void disconnect() {
        // Robolectric keeps the app's static state between tests: the service ends as on stopService.
        service.destroy();
    }

    /** As HandStandIn.connect, keeping the app's Bluetooth service to end it after the test. */
    public static ServiceController<BluetoothService> connect(Application app, HandStandIn hand) {
        BluetoohDeviceManager.instance(app).setDeviceInfo(hand.getDevice());
        ConnectionManager.INSTANCE.connectOrDisconnect(app);
        HandStandIn.idle(300);
        return Robolectric.buildService(BluetoothService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    /** A command frame for hand version 3: the device id big-endian, then nine one-byte fields. */
    static byte[] frame(int id, int... fields) {
        byte[] frame = new byte[4 + fields.length];
        for (int i = 0; i < 4; i++) frame[i] = (byte) (id >> (24 - 8 * i));
        for (int i = 0; i < fields.length; i++) frame[4 + i] = (byte) fields[i];
        return frame;
    }

    /** Whether the app wrote the frame to the hand; its writer sends from the main looper. */
    boolean written(byte[] expected) {
        HandStandIn.idle(200);
        for (byte[] f : hand.getWritten()) if (Arrays.equals(f, expected)) return true;
        return false;
    }

    static void pickPopup(int item) {
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(item));
        HandStandIn.idle(50);
    }

    @Test
    public void listSwitchesChannelUpdateRateAndVisibility() {
        ActivityController<SettingsMainActivity> mainController = Robolectric.buildActivity(SettingsMainActivity.class).setup();
        SettingsMainActivity main = mainController.get();
        main.findViewById(R.id.devices_button).performClick();
        ActivityController<DeviceListActivity> controller = Robolectric.buildActivity(DeviceListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        mainController.pause().stop();
        DeviceListActivity list = controller.get();
        HandStandIn.idle(100);
        ListView rows = list.findViewById(R.id.listview_edit_animals);
        shadowOf(rows).populateItems();
        assertEquals(2, rows.getChildCount());
        assertEquals("1", ((TextView) rows.getChildAt(0).findViewById(R.id.animal_id)).getText().toString());

        // Channel B for the hand: asked, then sent.
        list.findViewById(R.id.single_line).findViewById(R.id.channel_icon).performClick();
        pickPopup(1);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(written(frame(0, 0, 0, 0, 0, 0, 0, 0, 1, 2)));
        assertEquals("B", Settings.get().getLastRequestedChannel());

        // Update rate 6 s for the first collar.
        rows.getChildAt(0).findViewById(R.id.update_text).performClick();
        choose(1);
        HandStandIn.idle(300);
        assertTrue(written(frame(DOG, 0, 0, 0, 0, 0, 0, 0, 3, 6)));

        // The second collar hidden.
        CheckBox visible = rows.getChildAt(1).findViewById(R.id.animal_switch);
        visible.performClick();
        assertTrue(((TextView) rows.getChildAt(1).findViewById(R.id.animal_edit_name)).getText().toString()
                .endsWith("(" + app.getString(R.string.settings_devices_devicedeactivated) + ")"));

        // A row opens the collar's customization.
        rows.getChildAt(0).findViewById(R.id.single_line).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(SettingsDeviceCustomizationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(DOG, next.getIntExtra("deviceId", 0));
        controller.pause().stop().destroy();
        mainController.start().resume().pause().stop().destroy();

        Settings.get().getDevices().clear();
        Settings.init(app);
        assertTrue(Settings.get().getDeviceSettings(app, DOG2).isHidden());
    }

    /** Drags the row's seek bar to the given share of its length, as a finger does. */
    static void slide(View row, float share) {
        SeekBar bar = row.findViewById(R.id.seekbar);
        float x = bar.getPaddingLeft() + share * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        HandStandIn.idle(50);
    }

    static View page(FragmentActivity activity, int deviceId) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (((BaseDeviceFragment) f).getDevice().getDeviceId() == deviceId) return f.getView();
        }
        throw new AssertionError("no page for " + deviceId);
    }

    @Test
    public void customizationKeepsNameColourVolumesAndHandSharing() {
        ActivityController<SettingsMainActivity> mainController = Robolectric.buildActivity(SettingsMainActivity.class).setup();
        SettingsMainActivity main = mainController.get();
        main.findViewById(R.id.devices_button).performClick();
        ActivityController<DeviceListActivity> listController = Robolectric.buildActivity(DeviceListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        mainController.pause().stop();
        DeviceListActivity list = listController.get();
        ListView rows = list.findViewById(R.id.listview_edit_animals);
        shadowOf(rows).populateItems();
        rows.getChildAt(0).findViewById(R.id.edit_icon).performClick();
        ActivityController<SettingsDeviceCustomizationActivity> controller = Robolectric.buildActivity(
                SettingsDeviceCustomizationActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        SettingsDeviceCustomizationActivity screen = controller.get();
        HandStandIn.idle(100);
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.test_pager)).getCurrentItem());
        View dog = page(screen, DOG);

        ((EditText) dog.findViewById(R.id.edit_text)).setText("Rex");
        RecyclerView colours = dog.findViewById(R.id.color_select);
        int third = Color.parseColor(app.getResources().getStringArray(R.array.colors)[2]);
        colours.getLayoutManager().findViewByPosition(2).findViewById(R.id.circle).performClick();
        assertEquals(third, Settings.get().getDeviceSettings(app, DOG).getColor());
        // A colour too light to see on the map is refused.
        colours.getLayoutManager().findViewByPosition(colours.getAdapter().getItemCount() - 1).findViewById(R.id.circle).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ViewGroup sliders = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 1; i <= 3; i++) ((SeekBar) sliders.getChildAt(i)).setProgress(250);
        sliders.getChildAt(4).performClick();
        assertEquals(app.getString(R.string.settings_devices_tolightcolor),
                shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        assertTrue(picker.isShowing());
        assertEquals(third, Settings.get().getDeviceSettings(app, DOG).getColor());

        dog.findViewById(R.id.advanced_button).findViewById(R.id.layout).performClick();
        HandStandIn.idle(100);
        slide(dog.findViewById(R.id.training_volume), 1f);
        assertEquals(9, Settings.get().getDeviceSettings(app, DOG).getTrainingVolume());
        int locate = Settings.get().getDeviceSettings(app, DOG).getLocateVolume();
        assertTrue(written(frame(DOG, 0, 0, 0, 0, 0, 0, (locate + 1) << 4 | 10, 0, 0)));

        page(screen, -4).findViewById(R.id.hand_gps).findViewById(R.id.button).performClick();
        assertTrue(written(frame(0, 0, 0, 0, 0, 0, 0, 0, 4, 1)));
        controller.pause().stop().destroy();
        listController.pause().stop().destroy();
        mainController.start().resume().pause().stop().destroy();

        Settings.get().getDevices().clear();
        Settings.get().getHunter().setLocationComunication(false);
        Settings.init(app);
        assertEquals("Rex", Settings.get().getDeviceSettings(app, DOG).getName());
        assertEquals(third, Settings.get().getDeviceSettings(app, DOG).getColor());
        assertEquals(9, Settings.get().getDeviceSettings(app, DOG).getTrainingVolume());
        assertTrue(Settings.get().getHunter().isLocationComunicationEnabled());
    }
}
