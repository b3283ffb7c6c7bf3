/*
 * Application subclass that sets up the process in onCreate: notification channels on Android 8+,
 * the map, settings, recorder, device, connection, location and Bluetooth input managers, a
 * broadcast receiver, logging and a lifecycle observer. It then wraps the default crash handler so
 * a recording is saved before the process dies, and offers static helpers for version text and
 * battery-optimization exemption.
 */
package cz.rentalio.dogtrace.gps;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Pair;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;

import com.facebook.stetho.Stetho;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import cz.rentalio.dogtrace.gps.Constants.Broadcasts;
import cz.rentalio.dogtrace.gps.Constants.NotificationGroups;
import cz.rentalio.dogtrace.gps.alerts.toasts.AppToast;
import cz.rentalio.dogtrace.gps.bluetooth.BluetoohDeviceManager;
import cz.rentalio.dogtrace.gps.bluetooth.ConnectionManager;
import cz.rentalio.dogtrace.gps.bluetooth.data.BluetoothInputManager;
import cz.rentalio.dogtrace.gps.bluetooth.device_manager.DevicesManager;
import cz.rentalio.dogtrace.gps.location.LocationManager;
import cz.rentalio.dogtrace.gps.mainui.views.SnackbarBuilder;
import cz.rentalio.dogtrace.gps.map.offlinemaps.OfflineMapsManager;
import cz.rentalio.dogtrace.gps.recording.debug.RecorderLogInstance;
import cz.rentalio.dogtrace.gps.recording.recorder.Recorder;
import cz.rentalio.dogtrace.gps.recording.utils.NotificationCommandBroadcastReceiver;
import cz.rentalio.dogtrace.gps.settings.Settings;
import cz.rentalio.dogtrace.gps.settings.debug.Debug;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

public class Dogtrace extends Application {
    /**
     * The no-argument Handler binds to the constructing thread's looper; the Application is
     * created on the main thread, so posts run there.
     */
    private final Handler applicationHandler = new Handler();

    public BluetoohDeviceManager bluetoohDeviceManager;
    public ConnectionManager connectionManager;

    public Recorder recorder;
    public DevicesManager deviceManager;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // Installed in attachBaseContext so secondary dex files are loadable before onCreate
        // touches their classes.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        // Notification channel APIs exist only from Android 8 (API 26).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannelGroup serviceGroup = new NotificationChannelGroup(NotificationGroups.SERVICE_GROUP, getString(R.string.notifications_foreground_services_group));
            NotificationChannel group = new NotificationChannel(NotificationGroups.FOREGROUND_SERVICE, getString(R.string.foreground_service_notification_group_title), NotificationManager.IMPORTANCE_NONE);
            group.setGroup(serviceGroup.getId());

            NotificationChannel recorder = new NotificationChannel(NotificationGroups.RECORDER_SERVICE, getString(R.string.recorder_recording), NotificationManager.IMPORTANCE_LOW);
            recorder.setGroup(serviceGroup.getId());

            // High importance with sound and vibration off, so these notifications appear
            // prominently but silently; this channel is not put in the service group.
            NotificationChannel downloading = new NotificationChannel(NotificationGroups.DOWNLOADING_SERVICE, "Stahov\u00e1n\u00ed offline map", NotificationManager.IMPORTANCE_HIGH);
            downloading.setSound(null, null);
            downloading.enableVibration(false);

            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (nm != null) {
                nm.createNotificationChannelGroup(serviceGroup);
                nm.createNotificationChannels(Arrays.asList(group, recorder));
                nm.createNotificationChannel(downloading);
            }
        }

        OfflineMapsManager.INSTANCE.init(this);

        Settings.init(this);

        this.recorder = new Recorder(this);

        deviceManager = new DevicesManager(this);
        bluetoohDeviceManager = new BluetoohDeviceManager(this);

        ConnectionManager.INSTANCE.init(this);

        // Initialized here without a permission check; AppLifecycleObserver.onStart initializes it
        // again only when fine location is granted.
        LocationManager.INSTANCE.init(this);
        BluetoothInputManager.init(this);

        // Listens for the stop-Bluetooth-service action for as long as the process lives.
        registerReceiver(new NotificationCommandBroadcastReceiver(), new IntentFilter(Broadcasts.STOP_BLUETOOTH_SERVICE));

        // init logging
        Stetho.initializeWithDefaults(this);

        FirebaseCrashlytics.getInstance().setCustomKey("RELEASE", true);

        File logDir = new File(getFilesDir(), "recordlog");
        // mkdirs creates missing parents and returns false when the folder already exists; the
        // result is not checked.
        logDir.mkdirs();
        RecorderLogInstance.Companion.setLogFolder(logDir);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Adding an observer replays events up to the lifecycle's current state, so the observer
        // gets ON_CREATE right away if the process is already created.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppLifecycleObserver(this));

        // The previous handler is captured so that, after onCrash stops and saves the recording
        // under the reason "crash", the usual crash handling still runs.
        Thread.UncaughtExceptionHandler defaultMyHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> {
            onCrash();
            defaultMyHandler.uncaughtException(thread, ex);
        });

        super.onCreate();
    }

    /**
     * Runs the task inline when already on the main thread, otherwise queues it on
     * applicationHandler, which is bound to the main looper.
     */
    private void runOnUiThread(Runnable runnable) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            applicationHandler.post(runnable);
        }
    }

    /**
     * Null messages are dropped; otherwise the toast is shown on the main thread and the message
     * is logged from the calling thread.
     */
    private void showToast(String message) {
        if (message == null) return;

        runOnUiThread(() ->
            AppToast.show(this, new SnackbarBuilder(message)
                .withIcon(R.drawable.ic_bluetooth_black)));
        Debug.log("CONNECTION CHANGED " + message);
    }

    public void onCrash() {
        Recorder.Companion.instance(this).stopAndSave("crash", null);
    }

    /**
     * First part is the version name formatted through the version string resource, second is
     * "build N" from versionCode, e.g. 42 gives "build 42"; if the package lookup fails both parts
     * become placeholders.
     */
    public static Pair<String, String> getVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return new Pair<>(String.format(context.getString(R.string.version), packageInfo.versionName), String.format(Locale.getDefault(), "build %d", packageInfo.versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return new Pair<>("unknown version", "unknown build");
        }
    }

    /**
     * From Android 6 on, opens the system prompt to exempt this package when it is not yet exempt;
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start it. Earlier versions do nothing.
     */
    public static void checkIgnoreBatteryOptimizations(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String packageName = context.getPackageName();
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

            if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                Intent intent = new Intent();
                intent.setAction(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Uses the same test as checkIgnoreBatteryOptimizations, so true means that method would open
     * no prompt.
     */
    public static boolean isIgnoringBatteryOptimizations(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String packageName = context.getPackageName();
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            return pm.isIgnoringBatteryOptimizations(packageName);
        } else {
            // NOT NEEDED on old devices
            return true;
        }
    }
}
