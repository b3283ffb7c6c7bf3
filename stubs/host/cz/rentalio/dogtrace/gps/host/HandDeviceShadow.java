// Host stand-in, part of the hand (HandStandIn): bonding with the hand succeeds at once and the system's
// bond broadcast follows, which Robolectric's device shadow does not send.
package cz.rentalio.dogtrace.gps.host;

import android.bluetooth.BluetoothDevice;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;

@Implements(BluetoothDevice.class)
public class HandDeviceShadow extends ShadowBluetoothDevice {

    @RealObject
    private BluetoothDevice device;

    @Implementation
    @Override
    protected boolean createBond() {
        HandStandIn hand = HandStandIn.current;
        if (hand == null || !hand.isDevice(device)) return super.createBond();
        hand.bond();
        return true;
    }
}
