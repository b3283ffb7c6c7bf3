/*
 * Base class for per-device alerts: check asks the subclass whether its condition holds for a
 * collar and raises an alert only when the result turns from false to true. The alert becomes a
 * snackbar with vibration and sound while a snackbar receiver is registered or text notifications
 * are off; otherwise it is a system notification on a per-device channel that a timer removes
 * after one minute. Subclasses supply the condition, texts, channel ID and settings section.
 */
package cz.rentalio.dogtrace.gps.alerts;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;

import cz.rentalio.dogtrace.gps.Constants.NotificationGroups;
import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.bluetooth.data.models.Collar;
import cz.rentalio.dogtrace.gps.mainui.SnackbarManager;
import cz.rentalio.dogtrace.gps.mainui.views.SnackbarBuilder;
import cz.rentalio.dogtrace.gps.recording.player.TrackPlayer;
import cz.rentalio.dogtrace.gps.settings.Settings;
import cz.rentalio.dogtrace.gps.settings.model.device.DeviceSettings;
import cz.rentalio.dogtrace.gps.settings.model.device.alerts.AbstractAlertSettings;
import cz.rentalio.dogtrace.gps.settings.model.device.alerts.AlertsSettings;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Abstract class for alerts.
 */
public abstract class Alert<S extends AbstractAlertSettings> {

    /**
     * Tells whether the alert condition holds now; called only from check while the alert is
     * enabled and no track playback runs.
     */
    abstract boolean onCheck(Collar collar);

    abstract String getNotificationText();

    abstract String getSnackbarText();

    abstract String getNotificationChannel();

    abstract String getNotificationChannelName();

    public abstract S settings();

    final Context context;
    private final int deviceId;

    /**
     * Result of the previous enabled check; it starts false, so a condition already true at the
     * first check raises an alert.
     */
    private boolean lastCheck = false;
    /**
     * Timers that remove posted notifications, keyed by notification ID and guarded by this
     * object's monitor.
     */
    private HashMap<Integer, Timer> cancelTimers = new LinkedHashMap<>();

    Alert(Context context, int deviceId) {
        this.context = context;
        this.deviceId = deviceId;
    }

    AlertsSettings getAlertSettings() {
        return getDeviceSettings().getAlerts();
    }

    /**
     * Fetched on every call, so no copy of the settings is held here.
     */
    DeviceSettings getDeviceSettings() {
        return Settings.get().getDeviceSettings(context, deviceId);
    }

    private boolean isEnabled() {
        return settings().isEnabled(deviceId);
    }

    public final void check(Collar collar) {
        // While track playback runs, no alert is raised and lastCheck is not updated.
        if(TrackPlayer.Companion.isServiceRunning())
            return;
        if(isEnabled()) {
            boolean currentCheck = onCheck(collar);

            // Edge-triggered: for onCheck results false, true, true, false, true, alerts fire on
            // the second and fifth calls only.
            if (!lastCheck && currentCheck) {
                notifyAlert();
            }

            lastCheck = currentCheck;
        }
    }

    void notifyAlert() {
        // With text notifications off the in-app path is taken even when no snackbar receiver
        // exists, so only vibration and sound remain.
        if(AlertManager.isSnackbarsEnabled() || !settings().isNotifyText()) {
            createInAppNotification();
        } else {
            createBackgroundNotification();
        }
    }

    private void createInAppNotification() {
        if (settings().isNotifyText()) {
            // The snackbar text is a format pattern whose placeholder receives the device name.
            SnackbarBuilder builder =
                    new SnackbarBuilder(
                            String.format(getSnackbarText(), getDeviceSettings().getName()))
                            .withColor(getDeviceSettings().getColor());

            SnackbarManager.show(builder);
        }
        if (settings().isNotifyVibrate()) {
            Vibrator vibrator = ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(500
                        , VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(500);
            }

        }
        if (settings().isNotifySound()) {
            try {
                // A tone of 0 selects the bundled single beep; any other value is used directly as
                // a raw resource ID.
                MediaPlayer mediaPlayer = MediaPlayer.create(context, settings().getTone() == 0 ? R.raw.single_beep : settings()
                        .getTone());
                // No reference to the player is kept, so it releases itself when playback ends.
                mediaPlayer.setOnCompletionListener(mp -> mp.release());
                mediaPlayer.start();
            } catch (Exception e) {
                // ignore exception (bad resource)
            }
        }
    }

    private void createBackgroundNotification() {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Joins the channel base, device ID and alert settings signature, e.g.
        // dogtrace_alert_barking_3_ plus the signature; Android 8 fixes a channel's sound and
        // vibration once it is created, so a different signature yields a new channel.
        String channelId = String.format(Locale.getDefault(), "%s_%d_%s", getNotificationChannel(), getDeviceSettings().getDeviceId(), getAlertSettings().getSignature());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String groupId = String.format(Locale.getDefault(), "%s%d", NotificationGroups.ALERT_GROUP_DEVICE_PREFIX, getDeviceSettings().getDeviceId());
            NotificationChannelGroup group = new NotificationChannelGroup(groupId, MessageFormat.format(context.getString(R.string.alert_alert), getDeviceSettings().getName()));
            notificationManager.createNotificationChannelGroup(group);

            NotificationChannel channel = new NotificationChannel(channelId, getNotificationChannelName(), NotificationManager.IMPORTANCE_HIGH);
            channel.setGroup(groupId);
            channel.enableVibration(settings().isNotifyVibrate());

            if (settings().isNotifySound()) {
                int soundId = settings().getTone() == 0 ? R.raw.single_beep : settings().getTone();

                channel.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + soundId)
                        , new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());
            }
            notificationManager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setSmallIcon(R.drawable.ic_dog_stopped)
                .setContentTitle(getNotificationText())
                .setColor(getDeviceSettings().getColor())
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentText(getDeviceSettings().getName());
        // Before Android 8 there are no channels, so vibration and sound go on the notification
        // itself; the pattern starts at once and vibrates 500 ms.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (settings().isNotifyVibrate()) builder.setVibrate(new long[]{0, 500});
            if (settings().isNotifySound()) {
                int soundId = settings().getTone() == 0 ? R.raw.single_beep : settings().getTone();

                builder.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + soundId));
            }
        }

        // The device ID is the notification ID, so a newer alert for the same device replaces the
        // one shown.
        notificationManager.notify(deviceId, builder.build());

        addCancelTimer(notificationManager, deviceId);
    }

    /**
     * Replaces any pending timer for the ID with one that cancels the notification after one
     * minute, so each repeat alert restarts the minute.
     */
    private synchronized void addCancelTimer(final NotificationManager notificationManager, final int deviceId) {
        if (cancelTimers.containsKey(deviceId)) {
            Timer timer = cancelTimers.get(deviceId);
            if (timer != null) {
                timer.cancel();
                timer.purge();
            }

            cancelTimers.remove(deviceId);
        }

        Timer timer = new Timer();
        cancelTimers.put(deviceId, timer);

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (Alert.this) {
                    // The identity check stops a timer that was superseded after it began running
                    // from cancelling the newer notification; addCancelTimer holds the same lock.
                    if (cancelTimers.get(deviceId) == timer) {
                        notificationManager.cancel(deviceId);
                        cancelTimers.remove(deviceId);
                    }
                }
            }
        }, TimeUnit.MINUTES.toMillis(1));
    }
}
