// Host stand-in, part of the hand (HandStandIn): Robolectric's GATT shadow keeps discovered services in a
// HashSet, while the app finds the collar characteristics by service index; this one serves the hand's
// services in their order and keeps every frame the app writes. As Android's stack, it runs one characteristic
// read or write at a time (false while one is outstanding) and answers shortly after on another thread.
package cz.rentalio.dogtrace.gps.host;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

@Implements(BluetoothGatt.class)
public class HandGattShadow extends ShadowBluetoothGatt {

    private static final ScheduledExecutorService STACK = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "hand-gatt");
        thread.setDaemon(true);
        return thread;
    });

    @RealObject
    private BluetoothGatt gatt;
    private List<BluetoothGattService> services = new ArrayList<>();
    private final AtomicBoolean busy = new AtomicBoolean();
    private volatile long lastAnswer;

    @Implementation
    @Override
    protected boolean discoverServices() {
        HandStandIn hand = HandStandIn.current;
        if (hand == null || !hand.isDevice(gatt.getDevice())) return super.discoverServices();
        services = hand.services;
        getGattCallback().onServicesDiscovered(gatt, BluetoothGatt.GATT_SUCCESS);
        return true;
    }

    @Implementation
    @Override
    protected List<BluetoothGattService> getServices() {
        return services.isEmpty() ? super.getServices() : new ArrayList<>(services);
    }

    @Implementation
    @Override
    protected BluetoothGattService getService(UUID uuid) {
        for (BluetoothGattService service : services) {
            if (service.getUuid().equals(uuid)) return service;
        }
        return super.getService(uuid);
    }

    @Implementation
    @Override
    protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        HandStandIn hand = HandStandIn.current;
        if (!busy.compareAndSet(false, true)) return false;
        if (hand != null && hand.isDevice(gatt.getDevice())) hand.recordWrite(characteristic);
        answerLater(() -> super.writeCharacteristic(characteristic));
        return true;
    }

    @Implementation
    @Override
    protected boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (!busy.compareAndSet(false, true)) return false;
        answerLater(() -> super.readCharacteristic(characteristic));
        return true;
    }

    /** Waits (3 s at most) until no operation has been outstanding for 100 ms. */
    void awaitQuiet() {
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end && (busy.get() || System.currentTimeMillis() - lastAnswer < 100)) {
            HandStandIn.sleep(10);
        }
    }

    /** The operation is free again before its callback runs, as on Android. */
    private void answerLater(Runnable answer) {
        STACK.schedule(() -> {
            lastAnswer = System.currentTimeMillis();
            busy.set(false);
            answer.run();
        }, 10, TimeUnit.MILLISECONDS);
    }
}
