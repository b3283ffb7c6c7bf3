// Host stand-in, part of the hand (HandStandIn): Robolectric's GATT shadow keeps discovered services in a
// HashSet, while the app finds the collar characteristics by service index; this one serves the hand's
// services in their order and keeps every frame the app writes.
package cz.rentalio.dogtrace.gps.host;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

@Implements(BluetoothGatt.class)
public class HandGattShadow extends ShadowBluetoothGatt {

    @RealObject
    private BluetoothGatt gatt;
    private List<BluetoothGattService> services = new ArrayList<>();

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
        if (hand != null && hand.isDevice(gatt.getDevice())) hand.recordWrite(characteristic);
        return super.writeCharacteristic(characteristic);
    }
}
