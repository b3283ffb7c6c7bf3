/*
 * Observer bound to a lifecycle's create and destroy events, despite its method names. Creation
 * sets a static running flag. Destruction clears the flag, stops the recorder and stops the
 * Bluetooth service. isAppRunning reads the flag without needing an instance.
 */
package cz.rentalio.dogtrace.gps.utils;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Intent;

import cz.rentalio.dogtrace.gps.Dogtrace;
import cz.rentalio.dogtrace.gps.bluetooth.BluetoothService;
import cz.rentalio.dogtrace.gps.recorder.Recorder;

public class AppLifecycleObserver implements LifecycleObserver {

    /**
     * Static, so every instance shares one flag; it stays false until an ON_CREATE arrives.
     */
    private static boolean running;

    private Dogtrace application;

    public AppLifecycleObserver(Dogtrace application) {
        this.application = application;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    void onStart() {
        running = true;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onStop() {
        // Cleared before the shutdown steps, so running is already false while Recorder.onStop and
        // the service stop run.
        running = false;
        Recorder.onStop(application);
        application.stopService(new Intent(application, BluetoothService.class));
    }

    public static boolean isAppRunning() {
        return running;
    }
}
