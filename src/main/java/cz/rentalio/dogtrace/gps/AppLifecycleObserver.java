/*
 * Reacts to process lifecycle events delivered through the generated adapter. Create and destroy
 * set a static running flag and call Recorder.Companion.onStop, and start initializes
 * LocationManager only when fine-location permission is held.
 */
package cz.rentalio.dogtrace.gps;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import cz.rentalio.dogtrace.gps.location.LocationManager;
import cz.rentalio.dogtrace.gps.recording.recorder.Recorder;

public class AppLifecycleObserver implements LifecycleObserver {
    private Dogtrace application;
    /**
     * Static, so isAppRunning needs no instance; it holds the value set by the latest create or
     * destroy event.
     */
    private static boolean running = false;

    public AppLifecycleObserver(Dogtrace application) {
        this.application = application;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    void onCreate() {
        running = true;
        Recorder.Companion.onStop(application);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onDestroy() {
        running = false;
        Recorder.Companion.onStop(application);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void onStart() {
        // Dogtrace.onCreate initializes LocationManager without this check; the start path checks
        // the permission first.
        if (ContextCompat.checkSelfPermission(application, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            LocationManager.INSTANCE.init(application);
    }

    public static boolean isAppRunning() {
        return running;
    }
}
