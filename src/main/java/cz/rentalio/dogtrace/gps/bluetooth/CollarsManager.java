/*
 * Keeps the process-wide list of collars parsed from Bluetooth data and rebroadcasts it.
 * RawBluetoothDataReceiver turns each two-part broadcast into a Collar via DataParser and feeds
 * its age to the AgeOfDataManager. It then merges the collar into the static allCollars list keyed
 * by collar id and, unless a track is being played back, records the sorted list and sends it in a
 * NEW_COLLARS broadcast to the app's own package. The service itself does no work per intent; on
 * Android O and later it only puts itself in the foreground with an empty notification.
 */
package cz.rentalio.dogtrace.gps.bluetooth;

import android.app.IntentService;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import cz.rentalio.dogtrace.gps.debug.Debug;
import cz.rentalio.dogtrace.gps.models.Collar;
import cz.rentalio.dogtrace.gps.recorder.Recorder;
import cz.rentalio.dogtrace.gps.recorder.TrackPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class CollarsManager extends IntentService {

    public CollarsManager() {
        super("GetAllCollarsIntentService");
    }

    /**
     * The list is static so the separate static receiver class can share it; it stays null until
     * the first collar is merged.
     */
    private static ArrayList<Collar> allCollars;

    @Override
    public void onCreate() {
        super.onCreate();
        // From Android O on, a service started with startForegroundService must call
        // startForeground soon after starting, hence the empty notification on this channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "dogtrace_services";
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
            Notification notification = notificationBuilder.setContentTitle("").setContentText("").build();
            startForeground(1, notification);
        }
    }

    /**
     * Expects allCollars to be non-null; updateCollar creates it before calling this.
     */
    private static boolean isCollarWrite(int id) {
        for (Collar collar : allCollars) {
            if (collar.getId() == id)
                return true;
        }
        return false;
    }

    private static int getCollarPos(int id) {
        for (int i = 0; i < allCollars.size(); i++) {
            if (allCollars.get(i).getId() == id)
                return i;
        }
        // Returns 0 when the id is absent; the only caller checks presence first with
        // isCollarWrite.
        return 0;
    }

    private static void updateCollar(Collar newCollar) {
        int id = newCollar.getId();
        if (allCollars == null) allCollars = new ArrayList<>();
        // An existing entry with the same id is always removed and only replaced when the new
        // device id is not -1, so a -1 report takes the collar out of the list.
        if (isCollarWrite(newCollar.getId())) {
            allCollars.remove(getCollarPos(id));
            if (newCollar.getDeviceId() != -1) {
                allCollars.add(newCollar);
            }
        } else if (newCollar.getDeviceId() != -1) allCollars.add(newCollar);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

    }

    public static class RawBluetoothDataReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 is the default when the extra is absent; CharacteristicsManager.send always sets
            // it.
            int id = intent.getIntExtra("collarid", -1);

            if (id == -1) return;

            byte[] part0 = intent.getByteArrayExtra("part0");
            byte[] part1 = intent.getByteArrayExtra("part1");
            Collar newCollar = DataParser.parseCollar(id, part0, part1);

            sendData(context, newCollar);
        }

        private void sendData(Context context, Collar newCollar) {
            // The age is recorded for every parsed collar, including device id -3, which is kept
            // out of the list and the broadcast below.
            BluetoohDeviceManager.instance(context).getAgeOfDataManager().update(newCollar.getDeviceId(), newCollar.getRawAgeOfData());
            if (newCollar.getDeviceId() != -3) {
                updateCollar(newCollar);
                startBroadcast(context);
            }

            Debug.log(String.format(Locale.getDefault(), "RESULT device %d: age %d, speed %d, bark %d",
                    newCollar.getId(),
                    newCollar.getRawAgeOfData(),
                    newCollar.getSpeed(),
                    newCollar.getBarkingValue()));

            Debug.log(String.format(Locale.getDefault(), "RESULT device %d: %s %s %s, gps %d, signal %d",
                    newCollar.getId(),
                    newCollar.getLatitude(),
                    newCollar.getLongitude(),
                    newCollar.getElevation(),
                    newCollar.getAccuracyOfGPS(),
                    newCollar.getSignalStrength()));
        }

        private void startBroadcast(Context context) {
            // While TrackPlayer has a track loaded, live data reaches neither the listeners nor
            // the recorder.
            if (TrackPlayer.instance(context).isLoaded()) return;

            Intent intent = new Intent("telvotor.dogtrace.NEW_COLLARS");
            // Sorting in place orders the shared static list, so each broadcast lists collars in
            // ascending id order.
            Collections.sort(allCollars, (c1, c2) -> c1.getId() - c2.getId());
            intent.putExtra("all_collars", allCollars);
            Recorder.instance(context.getApplicationContext()).addState(allCollars);
            // setPackage restricts delivery to receivers in this app.
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }
    }
}
