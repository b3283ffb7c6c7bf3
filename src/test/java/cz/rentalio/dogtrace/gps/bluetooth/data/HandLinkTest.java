package cz.rentalio.dogtrace.gps.bluetooth.data;

import static cz.rentalio.dogtrace.gps.recording.Hunt.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.bluetooth.BluetoothService;
import cz.rentalio.dogtrace.gps.bluetooth.ConnectionManager;
import cz.rentalio.dogtrace.gps.bluetooth.data.models.Collar;
import cz.rentalio.dogtrace.gps.bluetooth.data.models.statuses.BarkStatus;
import cz.rentalio.dogtrace.gps.bluetooth.data.models.statuses.BatteryStatus;
import cz.rentalio.dogtrace.gps.bluetooth.data.models.statuses.PositionAccuracyStatus;
import cz.rentalio.dogtrace.gps.bluetooth.dcontrol.SettingsSync;
import cz.rentalio.dogtrace.gps.bluetooth.device_manager.DeviceSettingsTest;
import cz.rentalio.dogtrace.gps.host.HandDeviceShadow;
import cz.rentalio.dogtrace.gps.host.HandGattShadow;
import cz.rentalio.dogtrace.gps.host.HandStandIn;
import cz.rentalio.dogtrace.gps.settings.Settings;
import cz.rentalio.dogtrace.gps.settings.ui.SettingsScreensTest;

import java.util.Arrays;

/** The link to the hand: what it serves reaches the app's collars, and its status words the app. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HandGattShadow.class, HandDeviceShadow.class})
public class HandLinkTest {
    static final int DOG = 1234567;
    private final Application app = RuntimeEnvironment.getApplication();
    private HandStandIn hand;
    // Kept so disconnect can destroy the service; the app's statics outlive a test, so a service
    // left running would carry into the next one.
    private ServiceController<BluetoothService> service;

    // Every telemetry field gets a distinct, non-default value, so each mapping assertion below
    // can tell a parsed value from a default one.
    @Before
    public void connect() {
        SettingsScreensTest.newInstall(app);
        hand = new HandStandIn(app);
        HandStandIn.CollarState dog = new HandStandIn.CollarState(DOG, 49.1234567, 16.7654321);
        dog.elevation = 310;
        dog.accuracy = 12;
        dog.speed = 25;
        dog.signal = 130;
        dog.battery = 2;
        dog.barking = 45;
        dog.moving = true;
        hand.setCollar(2, dog);
        HandStandIn.HandState own = new HandStandIn.HandState();
        own.battery = 3;
        own.lat = 49.2;
        own.lng = 16.6;
        own.accuracy = 8;
        hand.setHand(own);
        service = DeviceSettingsTest.connect(app, hand);
    }

    @After
    public void disconnect() {
        service.destroy();
    }

    @Test
    public void collarsHandAndStatusWordsArrive() {
        // Waits until the collar is parsed and the hand version has been read as 3. A false result
        // from deliverUntil fails the test here instead of letting the later checks run against
        // empty state.
        assertTrue(hand.deliverUntil(() -> BluetoothInputManager.getCollar(DOG) != null && Settings.handVersion == 3));
        assertEquals(ConnectionManager.Status.PAIRED_CONNECTED, ConnectionManager.INSTANCE.getStatus());
        Collar dog = BluetoothInputManager.getCollar(DOG);
        assertEquals(2, dog.getId());
        assertEquals(49.1234567, Double.parseDouble(dog.getLatitude()), 1e-7);
        assertEquals(16.7654321, Double.parseDouble(dog.getLongitude()), 1e-7);
        assertEquals("310", dog.getElevation());
        assertEquals(25, dog.getSpeed());
        assertEquals(12, dog.getPositionAccuracyInMeters());
        assertEquals(PositionAccuracyStatus.LOCATION_ACCURACY_MEDIUM, dog.getPositionAccuracy());
        // Raw values are mapped to the app's scales: signal 130 reads as 75 percent, battery 2 as
        // FOURTY_PERCENT and accuracy 12 m as LOCATION_ACCURACY_MEDIUM.
        assertEquals(75, dog.getSignalInPercent(app));
        assertEquals(BatteryStatus.FOURTY_PERCENT, dog.getBattery());
        assertEquals(45, dog.getBarkingRaw());
        assertEquals(BarkStatus.BARKING_2, dog.getBarking());
        assertTrue(dog.isMoving());
        assertFalse(dog.isBoarHunting());
        // The hand's own state arrives in the same stream: battery 3 reads as SEVENTY_PERCENT, and
        // the position is the one set in connect.
        assertEquals(BatteryStatus.SEVENTY_PERCENT, BluetoothInputManager.getHand().getBatteryStatus());
        assertEquals(49.2, BluetoothInputManager.getHand().getLocation().getLatitude(), 1e-7);
        assertEquals(16.6, BluetoothInputManager.getHand().getLocation().getLongitude(), 1e-7);

        // The device list asks for channel B; the hand answers "too far", then that it switched.
        Settings.get().setLastRequestedChannel("B");
        // The command is written before the status words, so they answer a pending channel switch;
        // the requested channel set above is what the app adopts on success.
        SettingsSync.writeCommand(SettingsSync.Command.CHANNEL_SWITCH, 2);
        hand.sendStatus(0x52000000);
        // The expected toast is the channel-switch error text followed directly by the too-far
        // reason, with no separator.
        String failed = app.getString(R.string.bluetooth_notification_channelswitch_error) + app.getString(R.string.bluetooth_notification_error_toofar);
        // String.valueOf turns a missing toast into the text "null" instead of throwing, so await
        // simply keeps polling.
        await(() -> failed.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        hand.sendStatus(0x40000002);
        await(() -> app.getString(R.string.bluetooth_notification_channelswitch_ok).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // On success the requested channel is stored in two places: as the hunter's last channel
        // and in the collar's device settings.
        assertEquals("B", Settings.get().getHunter().getLastChannel());
        assertEquals("B", Settings.get().getDeviceSettings(app, DOG).getLastChannel());

        // In the hand's menu no settings can be sent; a settings update ends that.
        hand.sendStatus(1 << 23);
        await(() -> !Settings.get().isEnabled(app));
        hand.sendStatus(1 << 21);
        await(() -> Settings.get().isEnabled(app));
    }

    @Test
    public void reconnectsAfterTheHandIsLostAndStopsWhenBluetoothGoesOffOrAsked() throws Exception {
        assertTrue(hand.deliverUntil(() -> BluetoothInputManager.getCollar(DOG) != null));
        // The running service shows a foreground notification; its first action is pressed at the
        // end of this test.
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        BluetoothGatt lost = hand.getGatt();
        // Calls the GATT callback by hand, as the stack would on losing the hand. After 300 ms of
        // idling the manager must already be searching again.
        shadowOf(lost).getGattCallback().onConnectionStateChange(lost, BluetoothGatt.GATT_SUCCESS, BluetoothGatt.STATE_DISCONNECTED);
        HandStandIn.idle(300);
        assertEquals(ConnectionManager.Status.PAIRED_SEARCHING, ConnectionManager.INSTANCE.getStatus());
        // The service tries again every 8 s.
        for (int i = 0; i < 100 && hand.getGatt() == lost; i++) Thread.sleep(100);
        assertNotSame(lost, hand.getGatt());

        // With the adapter off, the service must stop itself; the loop allows it up to 8 s.
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(false);
        for (int i = 0; i < 80 && !shadowOf(service.get()).isStoppedBySelf(); i++) Thread.sleep(100);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        // The service notification's Disconnect.
        shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1).actions[0].actionIntent.send();
        HandStandIn.idle(100);
        // Sending the action's PendingIntent must produce a recorded stop for BluetoothService
        // itself.
        assertEquals(BluetoothService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void pairingAnotherDeviceLeavesTheServiceRunning() {
        assertTrue(hand.deliverUntil(() -> BluetoothInputManager.getCollar(DOG) != null));
        // The user pairs headphones, then unpairs them.
        BluetoothDevice headphones = app.getSystemService(BluetoothManager.class).getAdapter().getRemoteDevice("AA:BB:CC:DD:EE:FF");
        // Bonding and then unbonding an unrelated device must not stop the service. 100 ms of
        // idling after each broadcast lets the receiver run.
        for (int state : new int[]{BluetoothDevice.BOND_BONDED, BluetoothDevice.BOND_NONE}) {
            app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, headphones)
                    .putExtra(BluetoothDevice.EXTRA_BOND_STATE, state));
            HandStandIn.idle(100);
        }
        // Null means no stop was recorded for any service.
        assertNull(shadowOf(app).getNextStoppedService());
    }

    @Test
    public void aTwentyByteHandFrameStillArrives() {
        // A fresh HandState with only battery set, so battery 1, read as TEN_PERCENT, differs from
        // connect's battery 3 and proves this frame was parsed.
        HandStandIn.HandState own = new HandStandIn.HandState();
        own.battery = 1;
        hand.setHand(own);
        // The usual BLE payload: 20 bytes, without the speed at 0x14.
        BluetoothGattCharacteristic frame = hand.getGatt().getService(BluetoothService.Companion.getDeviceServiceUUID())
                .getCharacteristic(BluetoothService.Companion.getDeviceCharacteristicUUID());
        // Arrays.copyOf keeps only the first 20 bytes, dropping everything from offset 20 on;
        // deliverUntil then serves this shortened value.
        frame.setValue(Arrays.copyOf(frame.getValue(), 20));
        assertTrue(hand.deliverUntil(() -> BluetoothInputManager.getHand().getBatteryStatus() == BatteryStatus.TEN_PERCENT));
    }
}
