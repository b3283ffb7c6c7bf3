/*
 * Drives a collar's remote-control outputs (shock, tone and LED) by sending a 13-value packet over
 * Bluetooth to the device whose id was last taken from a collar. Each public action loads the
 * fields it needs, zeroes the others and calls write, so every packet carries one kind of output.
 * Tone and repeated shock are resent every 200 ms by one shared Timer, which stopAll cancels, and
 * a new action stops the previous one first. LED switching sends the same packet three times on
 * its own one-shot timers, which stopAll does not touch.
 */
package cz.rentalio.dogtrace.gps.bluetooth.dcontrol;

import android.content.Context;

import cz.rentalio.dogtrace.gps.bluetooth.BluetoothService;
import cz.rentalio.dogtrace.gps.bluetooth.data.models.Collar;
import cz.rentalio.dogtrace.gps.settings.Settings;
import cz.rentalio.dogtrace.gps.settings.model.device.DControlSettings;

import java.util.Timer;
import java.util.TimerTask;

public class DControl {
    /**
     * The timer resending tone or shock; it is null after stopAll and replaced on each repeating
     * action.
     */
    private Timer timer;

    private Context context;
    private int animalId;
    private int shockLevel;
    private int tone;
    private int led;
    private DControlSettings settings;
    /**
     * Set by saveShock and cleared by write after one packet, so the stored shock level is sent
     * only once.
     */
    private boolean shockSaveRequest = false;


    public DControl(Context context) {
        this.timer = new Timer();
        this.context = context;
        reset();
    }

    public void updateValues(Collar collar) {
        // A null collar leaves the previous target and values unchanged.
        if (collar == null) return;

        animalId = collar.getDeviceId();
        // Device settings are loaded per animal id; saveShock reads the actual shock level from
        // them.
        settings = Settings.get().getDeviceSettings(context, animalId).getDcontrol();
        reset();
    }

    public synchronized void saveShock() {
        // Outputs are zeroed so that saving the shock level does not fire a shock, tone or LED.
        shockLevel = 0;
        led = 0;
        tone = 0;
        shockSaveRequest = true;
        write();
    }

    private void reset() {
        shockLevel = 0;
        tone = 0;
        led = 0;
    }

    private synchronized void writeShock(int shockLevel) {
        // Sent one higher so that 0 means no shock; level 0 goes out as 1 and level 4 as 5.
        this.shockLevel = shockLevel + 1;
        tone = 0;
        led = 0;
        write();
    }

    public void enableTone(final ToneLevel toneLevel) {
        stopAll();
        timer = new Timer();
        // Starts at once (delay 0) and repeats every 200 ms until stopAll or another enable call.
        timer.scheduleAtFixedRate(new TimerTask() {
                                          @Override
                                          public void run() {
                                              writeTone(toneLevel);
                                          }
                                      },
                0, 200);
    }

    public void switchLed(final Led toSwap) {
        // ON is sent as 2 and OFF as 1, leaving 0 for packets that do not touch the LED.
        final int ledValue = (toSwap == Led.ON) ? 2 : 1;
        // The value is sent now, then again at 300 ms and 600 ms.
        writeLed(ledValue);
        final Timer t1 = new Timer();
        t1.schedule(new TimerTask() {
            @Override
            public void run() {
                DControl.this.writeLed(ledValue);
                // Cancelling the one-shot timer after its run lets its thread end.
                t1.cancel();
            }
        }, 300);

        final Timer t2 = new Timer();
        t2.schedule(new TimerTask() {
            @Override
            public void run() {
                DControl.this.writeLed(ledValue);
                t2.cancel();
            }
        }, 600);
    }

    private synchronized void writeLed(int ledValue) {
        led = ledValue;
        // Shock and tone are zeroed so the LED packet triggers nothing else.
        shockLevel = 0;
        tone = 0;
        write();
    }

    public enum Led {
        ON,
        OFF
    }

    public enum ToneLevel {
        HIGH,
        LOW,
        DISABLED
    }

    public void enableShock(final int shockLevel, boolean repeat) {
        stopAll();

        // With repeat the shock is resent every 200 ms, starting at once; otherwise one packet is
        // sent.
        if (repeat) {
            timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask() {
                                          @Override
                                          public void run() {
                                              writeShock(shockLevel);
                                          }
                                      },
                    0, 200);
        } else {
            writeShock(shockLevel);
        }
    }

    public void stopAll() {
        if (timer != null)
            timer.cancel();
        timer = null;
    }

    /**
     * Synchronized like the other write paths, so timer threads and caller threads never
     * interleave field updates with a send.
     */
    private synchronized void writeTone(ToneLevel toneLevel) {
        shockLevel = 0;
        led = 0;
        switch (toneLevel) {
            case DISABLED:
                tone = 0;
                break;
            case LOW:
                tone = 1;
                break;
            case HIGH:
                tone = 2;
                break;
        }
        write();
    }

    private void write() { //client->dog
        // Values in order: animal id, shock, tone, LED, shock to save (actual shock plus one, or
        // 0), then eight zeros.
        BluetoothService.writeBytesToWriteCharacteristic(animalId, shockLevel, tone, led, shockSaveRequest ? settings.getActualShock() + 1 : 0, 0, 0, 0, 0, 0, 0, 0, 0);
        shockSaveRequest = false;
    }

}
