/*
 * Callback contract for Bluetooth data changes: a single Collar updated, the whole collar list
 * updated, collars cleared, or a Hand updated.
 */
package cz.rentalio.dogtrace.gps.bluetooth.events;

import cz.rentalio.dogtrace.gps.bluetooth.data.models.Collar;
import cz.rentalio.dogtrace.gps.bluetooth.data.models.Hand;

import java.util.ArrayList;

public interface BluetoothDataUpdate {
    void onCollarUpdated(Collar collar);

    void onCollarsUpdated(ArrayList<Collar> collars);

    void onCollarsCleared();

    void onHandUpdated(Hand hand);
}
