/*
 * Drives one collar's command channel. Shock level, tone and LED are held in three fields and
 * always written together through BluetoothService.writeBytesToWriteCharacteristic for the current
 * device id. Tone and continuous shock repeat their write every 200 ms on a timer until stopAll or
 * the next enable call cancels it. A single shock writes once, and an LED change writes once and
 * again after 300 and 600 ms; any failed write is retried once 200 ms later.
 */
package cz.rentalio.dogtrace.gps.bluetooth;

import android.content.Context;
import android.util.Log;

import cz.rentalio.dogtrace.gps.models.Animal;

import java.util.Timer;
import java.util.TimerTask;

public class DControl {

    private Timer timer;
    private Context context;

    private int shockLevel, animalId, tone, led;

    public DControl(Context context, Animal animal) {
        Log.d("Lukas", "updateAnimal: " + animal.getDeviceId());
        // This timer has no task; it gives stopAll something to cancel before the first repeating
        // command.
        timer = new Timer();
        this.context = context;
        animalId = animal.getDeviceId();
        reset();
    }

    public void updateAnimal (Animal animal) {
        Log.d("Lukas", "updateAnimal: " + animal.getDeviceId());
        // Only the target changes; a running repeat timer writes its command to the new device id
        // from its next tick.
        animalId = animal.getDeviceId();
    }

    private void reset() {
        shockLevel = 0;
        tone = 0;
        led = 0;
    }


    private synchronized void writeShock(int level) {
        // The written level is one more than the requested one, so level 0 is sent as 1 and 0
        // stays for no shock; tone and LED are cleared in the same write.
        shockLevel = level + 1;
        tone = 0;
        led = 0;
        write();
    }

    public enum ToneLevel { HIGH, LOW, DISABLED }
    public void enableTone(ToneLevel level) {
        // Cancelling first keeps at most one repeating command running.
        stopAll();

        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                writeTone(level);
            }
        }, 0, 200);
    }

    public enum Led { ON, OFF }
    public synchronized void switchLed(Led on) {
        // ON is sent as 2 and OFF as 1, while the tone and shock writers send 0.
        led = on == Led.ON ? 2 : 1;
        shockLevel = 0;
        tone = 0;
        write();

        // The two repeats call write without setting fields, so they send whatever the fields hold
        // 300 and 600 ms later, and a tone or shock command issued in between changes what is
        // repeated. This separate timer cancels itself after the second repeat and is not touched
        // by stopAll.
        Timer ledTimer = new Timer();
        ledTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                write();
            }
        }, 300);
        ledTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                write();
                ledTimer.cancel();
            }
        }, 300 * 2);
    }

    public void enableShock(final int level, boolean continuous) {
        stopAll();

        if (continuous) {
            timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    writeShock(level);
                }
            }, 0, 200);
        } else {
            writeShock(level);
        }
    }

    public void stopAll() {
        // Cancelling only stops future writes; nothing is sent to undo a shock or tone already
        // written.
        if (timer != null) timer.cancel();
        timer = null;
    }


    private synchronized void writeTone(ToneLevel level) {
        shockLevel = 0;
        led = 0;
        switch (level) {
            // HIGH is sent as 2, LOW as 1 and DISABLED as 0.
            case HIGH: tone = 2; break;
            case LOW: tone = 1; break;
            case DISABLED: tone = 0; break;
        }
        write();
    }

    private synchronized void write() {
        // Runs under the instance lock, so field changes from callers and timer threads cannot
        // slip between reading the fields and writing them.
        boolean success = BluetoothService.writeBytesToWriteCharacteristic(animalId, shockLevel, tone, led);
        Log.d("DCONTROLWRITE", (success ? "DControl: success" : "DControl: error") + "; animalId: " + animalId + "; shockLevel: " + shockLevel + "; tone: " + tone + "; led: " + led);
        if (!success) {
            // Retry once with the values captured at the time of the failed write
            int animalIdValue = animalId;
            int shockValue = shockLevel;
            int toneValue = tone;
            int ledValue = led;

            // Each failure creates its own one-shot timer, which cancels itself after the retry; a
            // failed retry is only logged.
            Timer retryTimer = new Timer();
            retryTimer.schedule(
                    new TimerTask() {
                        @Override
                        public void run() {
                            boolean success = BluetoothService.writeBytesToWriteCharacteristic(animalIdValue, shockValue, toneValue, ledValue);
                            Log.d("DCONTROLWRITE", success ? "DControl: repeatedSuccess" : "DControl: repeatedError");
                            retryTimer.cancel();
                        }
                    }, 200);

        }
    }
}
