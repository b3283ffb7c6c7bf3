/*
 * Lets the user view and edit one collar's alert settings and sends some of the changes to the
 * hardware. onCreateView first copies the collar's reported move and boar-hunting values into the
 * stored DeviceSettings. It then calls reloadUI, which ties each control to a section of
 * AlertsSettings. Beeper mode, volume, move and boar-hunting edits are also pushed out through
 * SettingsSync, while the bark, geofence, circlefence and signal-lost edits only change the
 * settings objects. reloadEnableStates turns the hardware-backed controls on or off from the app
 * state, the collar's waiting flag and Settings.handVersion. Listeners are added and removed in
 * lifecycle pairs, and a SYNCED state set by a notification makes the next collar update rebuild
 * the screen from the collar.
 */
package cz.rentalio.dogtrace.gps.bluetooth.device_manager.ui.fragments;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.BindViews;

import cz.rentalio.dogtrace.gps.KotlinExtensionsKt;
import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.bluetooth.ConnectionManager;
import cz.rentalio.dogtrace.gps.bluetooth.Notification;
import cz.rentalio.dogtrace.gps.bluetooth.data.BluetoothInputManager;
import cz.rentalio.dogtrace.gps.bluetooth.data.models.Collar;
import cz.rentalio.dogtrace.gps.bluetooth.data.models.Hand;
import cz.rentalio.dogtrace.gps.bluetooth.dcontrol.SettingsSync;
import cz.rentalio.dogtrace.gps.bluetooth.dcontrol.SettingsSyncKt;
import cz.rentalio.dogtrace.gps.bluetooth.events.BluetoothDataUpdate;
import cz.rentalio.dogtrace.gps.mainui.utils.Highlight;
import cz.rentalio.dogtrace.gps.settings.JavaJsonClone;
import cz.rentalio.dogtrace.gps.settings.Settings;
import cz.rentalio.dogtrace.gps.settings.model.GlobalAlertSettings;
import cz.rentalio.dogtrace.gps.settings.model.device.DeviceSettings;
import cz.rentalio.dogtrace.gps.settings.model.device.alerts.AlertsSettings;
import cz.rentalio.dogtrace.gps.settings.model.device.alerts.BarkAlertSettings;
import cz.rentalio.dogtrace.gps.settings.model.device.alerts.BoarHuntingAlertSettings;
import cz.rentalio.dogtrace.gps.settings.model.device.alerts.CirclefenceAlertSettings;
import cz.rentalio.dogtrace.gps.settings.model.device.alerts.GeofenceAlertSettings;
import cz.rentalio.dogtrace.gps.settings.model.device.alerts.HandAlertSettings;
import cz.rentalio.dogtrace.gps.settings.model.device.alerts.MoveAlertSettings;
import cz.rentalio.dogtrace.gps.settings.model.device.alerts.SignalLostAlertSettings;
import cz.rentalio.dogtrace.gps.settings.model.enums.Hunting;
import cz.rentalio.dogtrace.gps.settings.ui.device.SettingsDeviceAlertsActivity;
import cz.rentalio.dogtrace.gps.settings.ui.device.SettingsDevicesBaseActivity;
import cz.rentalio.dogtrace.gps.settings.ui.device.UiReloadRequestListener;
import cz.rentalio.dogtrace.gps.settings.ui.device.dialogs.ChoiceDialog;
import cz.rentalio.dogtrace.gps.settings.views.SettingsButton;
import cz.rentalio.dogtrace.gps.settings.views.SettingsButtonApplyToAll;
import cz.rentalio.dogtrace.gps.settings.views.SettingsIndicationButton;
import cz.rentalio.dogtrace.gps.settings.views.SettingsSeekbar;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * Registered with Notification, ConnectionManager and BluetoothInputManager between onResume and
 * onPause, and with SettingsDevicesBaseActivity.listeners between onCreate and onDestroy.
 */
public class DeviceAlertsFragment extends BaseDeviceFragment implements Notification.Listener, ConnectionManager.ConnectionChange, UiReloadRequestListener, BluetoothDataUpdate {

    /**
     * False until the first complete reloadUI finishes. The beeper-mode and volume listeners check
     * it when they run, so a listener call made while the first build is still running sends no
     * command.
     */
    private boolean init = false;
    /**
     * Status labels that reloadEnableStates shows or hides and retitles from the connection status
     * and the hand version.
     */
    @BindViews({R.id.nogps_0, R.id.nogps_1, R.id.nogps_2}) List<TextView> noGpsTexts;
    /**
     * Shown only while the collar reports that it is waiting for new data.
     */
    @BindViews({R.id.waiting_0, R.id.waiting_1}) List<View> waitingTexts;

    /**
     * The current device's alert section, replaced on every reloadUI. The move and boar finish
     * listeners and the apply-all onFinished callbacks read this field when they run, so they
     * always use the latest instance.
     */
    private AlertsSettings alertsSettings;

    @BindView(R.id.scrollview) ScrollView scrollview;

    @BindView(R.id.parent_view) LinearLayout parentView;

    @BindView(R.id.notification_settings) SettingsButton notificationSettings;

    @BindView(R.id.device_volume) SettingsSeekbar deviceVolume;
    @BindView(R.id.device_mode) SettingsButton deviceMode;

    //MOVE
    @BindView(R.id.move_delay) SettingsSeekbar moveDelay;
    @BindView(R.id.move_sensitivity) SettingsSeekbar moveSensitivity;
    @BindView(R.id.move_mode) SettingsButton moveMode;
    @BindView(R.id.move_all) SettingsButtonApplyToAll moveAll;
    @BindView(R.id.move_indication) SettingsIndicationButton moveIndication;

    //BOAR HUNTING
    @BindView(R.id.boar_hunting_time) SettingsSeekbar boarHuntingTime;
    @BindView(R.id.boar_hunting_radius) SettingsButton boarHuntingRadius;
    @BindView(R.id.boar_hunting_all) SettingsButtonApplyToAll boarHuntingAll;
    @BindView(R.id.boar_hunting_indication) SettingsIndicationButton boarHuntingIndication;

    //BARK
    @BindView(R.id.bark_title) View barkTitle;

    @BindView(R.id.bark_threshold) SettingsButton barkThreshold;
    @BindView(R.id.bark_all) SettingsButtonApplyToAll barkAll;
    @BindView(R.id.bark_indication) SettingsIndicationButton barkIndication;

    //GEOFENCE
    @BindView(R.id.geofence_mode) SettingsButton geofenceMode;
    @BindView(R.id.geofence_all) SettingsButtonApplyToAll geofenceAll;
    @BindView(R.id.geofence_anchor) View geofenceAnchor;
    @BindView(R.id.geofence_indication) SettingsIndicationButton geofenceIndication;

    //CIRCLEFENCE
    @BindView(R.id.circlefence_mode) SettingsButton circlefenceMode;
    @BindView(R.id.circlefence_distance) SettingsButton circlefenceDistance;
    @BindView(R.id.circlefence_all) SettingsButtonApplyToAll circlefenceAll;
    @BindView(R.id.circlefence_anchor) View circlefenceAnchor;
    @BindView(R.id.circlefence_indication) SettingsIndicationButton circlefenceIndication;

    //SIGNALLOST
    @BindView(R.id.signallost_all) SettingsButtonApplyToAll signallostAll;
    @BindView(R.id.signallost_indication) SettingsIndicationButton signallostIndication;

    /**
     * Set by scrollToCirclefence and scrollToGeofence, and read only when refreshHighlights runs.
     */
    private boolean scrollToCirclfence = false, scrollToGeofence = false;

    /**
     * Android needs a no-argument constructor to recreate a fragment, so this one passes a null
     * collar to the base class.
     */
    public DeviceAlertsFragment() {
        this(null);
    }

    public DeviceAlertsFragment(Collar collar) {
        super(collar);
    }

    /**
     * Order matters: the collar's values must be in DeviceSettings before reloadUI reads them into
     * the controls.
     */
    @Override
    void onCreateView(View view) {
        initValuesFromDevice();
        reloadUI();
        refreshHighlights();
    }

    /**
     * If both flags are set, circlefence wins and the geofence highlight is never attached.
     */
    public void refreshHighlights() {
        Highlight h = new Highlight(scrollview);
        if (scrollToCirclfence) {
            h.listenToScroll(circlefenceAnchor, circlefenceIndication);
        } else if (scrollToGeofence) {
            h.listenToScroll(geofenceAnchor, geofenceIndication);
        }
    }

    /**
     * Overwrites the stored move delay and sensitivity and the boar time and radius with what the
     * collar reports, so the screen shows the hardware's values. Does nothing when there is no
     * collar.
     */
    private void initValuesFromDevice() {
        Collar c = getCollar();
        if (c == null) {
            return;
        }

        // getDevice is cast to DeviceSettings, so this fragment works only with device-type
        // settings.
        DeviceSettings ds = (DeviceSettings) getDevice();
        AlertsSettings as = ds.getAlerts();
        as.getMove().setDelay(c.getMoveDelay());
        as.getMove().setSensitivity(c.getMoveSens());

        as.getBoarHunting().setTime(c.getHuntTime());
        as.getBoarHunting().setRadius(c.getHuntRadius());
    }

    /**
     * reloadEnableStates runs before the listeners are added, so the states are current even if no
     * event follows.
     */
    @Override
    public void onResume() {
        super.onResume();
        reloadEnableStates();
        ConnectionManager.INSTANCE.getListeners().add(this);
        BluetoothInputManager.getListeners().add(this);
        Notification.addListener(this);
    }

    /**
     * Removes the same three registrations that onResume adds, so a paused fragment receives no
     * Bluetooth, connection or notification callbacks.
     */
    @Override
    public void onPause() {
        super.onPause();
        Notification.removeListener(this);
        BluetoothInputManager.getListeners().remove(this);
        ConnectionManager.INSTANCE.getListeners().remove(this);
    }

    /**
     * Controls are enabled only when the app is enabled, the collar is not waiting for data, and
     * handVersion is at least 3. For example, handVersion 2 disables them even when the other two
     * checks pass. Only the volume, mode, move and boar controls are affected here.
     */
    private void reloadEnableStates() {
        boolean connected = Settings.get().isEnabled(getContext());
        connected = connected && !getCollar().isWaitingForNewData();
        if (Settings.handVersion < 3) {
            connected = false;
        }
        deviceVolume.setEnabled(connected);
        deviceMode.setEnabled(connected);
        moveDelay.setEnabled(connected);
        moveSensitivity.setEnabled(connected);
        moveAll.setEnabled(connected);
        moveIndication.setEnabled(connected);
        moveMode.setEnabled(connected);
        boarHuntingIndication.setEnabled(connected);
        boarHuntingRadius.setEnabled(connected);
        boarHuntingTime.setEnabled(connected);
        boarHuntingAll.setEnabled(connected);

        // hasCollar comes from the Bluetooth connection status, not from the app-enabled check
        // used above.
        boolean hasCollar = ConnectionManager.INSTANCE.getStatus().isConnected();
        boolean noAlerts = true;
        // With handVersion 3 or more, noAlerts is false. Below 3, the labels stay visible and show
        // the unsupported-function text.
        if (Settings.handVersion >= 3) {
            noAlerts = false;
        }
        // The labels are hidden only when the connection is up and the hand supports alerts. A
        // missing connection takes precedence and shows the no-hand text.
        for (TextView t : noGpsTexts) {
            t.setVisibility(hasCollar && !noAlerts ? View.GONE : View.VISIBLE);
            if (!hasCollar) {
                t.setText(R.string.no_hand);
            } else if (noAlerts) {
                t.setText(R.string.hand_unsupported_function);
            }
        }

        // getCollar is called on each pass, so the current waiting state decides the visibility.
        for (View v : waitingTexts) {
            v.setVisibility(getCollar().isWaitingForNewData() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Rebuilds every control from the current settings and reattaches all listeners and dialogs.
     * It runs from onCreateView, onReload, each apply-all reload callback and onCollarUpdated. On
     * later calls init is already true, so the guarded writes are live during the rebuild.
     */
    private void reloadUI() {
        DeviceSettings ds = (DeviceSettings) getDevice();
        alertsSettings = ds.getAlerts();

        // The collar is looked up fresh by device id. If none is found, the method returns after
        // setting alertsSettings, attaches no listeners and leaves init unchanged.
        Collar c = BluetoothInputManager.getCollar(getDevice().getDeviceId());
        if (c == null) {
            return;
        }

        // Collars without DControl get the whole bark section hidden. Nothing in this method makes
        // it visible again.
        if (c.isWithoutDControl()) {
            barkTitle.setVisibility(View.GONE);
            barkIndication.setVisibility(View.GONE);
            barkThreshold.setVisibility(View.GONE);
            barkAll.setVisibility(View.GONE);
        }
        int deviceId = getDevice().getDeviceId();
        // The dialogs need an activity. Without one the method stops here, so no control gets a
        // listener.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        notificationSettings.setOnClickListener(v -> {
            openNotificationSettings();
        });

        //HAND
        final HandAlertSettings hand = alertsSettings.getHand();
        // Volume is stored in the global hand settings, not the per-device ones, so a volume
        // change applies across devices.
        final HandAlertSettings globalHand = Settings.get().getGlobalAlertSettings().getHand();
        // LinkedHashMap keeps insertion order, so the choices are stored in key order 0 to 6.
        final LinkedHashMap<Integer, String> deviceItems = new LinkedHashMap<>();

        deviceItems.put(0, getString(R.string.alerts_settings_devicemode_0));
        deviceItems.put(1, getString(R.string.alerts_settings_devicemode_1));
        deviceItems.put(2, getString(R.string.alerts_settings_devicemode_2));
        deviceItems.put(3, getString(R.string.alerts_settings_devicemode_3));
        deviceItems.put(4, getString(R.string.alerts_settings_devicemode_4));
        deviceItems.put(5, getString(R.string.alerts_settings_devicemode_5));
        deviceItems.put(6, getString(R.string.alerts_settings_devicemode_6));

        // A one-element array lets the lambdas below update the shown choice even though captured
        // locals must be effectively final.
        final int current_mode[] = new int[]{
                hand.getMode(getContext(), getDevice().getDeviceId())};
        deviceMode.setValue(deviceItems.get(current_mode[0]));
        final String deviceTitle = getString(R.string.alerts_settings_devicemode_title);
        // Stores the mode, sends BEEPER_MODE for this device once init is true, and records the
        // value so the next dialog opens with it.
        final ChoiceDialog.ResultListener<Integer> deviceListener = (value) -> {
            hand.setMode(value);
            if (init) {
                SettingsSync.writeCommand(SettingsSync.Command.BEEPER_MODE, value, deviceId);
            }
            deviceMode.setValue(deviceItems.get(hand.getMode()));
            current_mode[0] = value;
        };
        final ChoiceDialog<Integer> deviceDialog = new ChoiceDialog<>(activity, deviceTitle, deviceItems, deviceListener);
        deviceMode.setOnClickListener(v -> deviceDialog.show(current_mode[0]));
        // The seekbar is zero-based and the volume is one-based. For example, progress 0 stores
        // and sends volume 1 and displays "1".
        deviceVolume.setSimpleChangeListener((progress) -> {
            progress++;
            globalHand.setVolume(progress);
            if (init) {
                // Unlike BEEPER_MODE, this VOLUME_SETTINGS command carries no device id.
                SettingsSync.writeCommand(SettingsSync.Command.VOLUME_SETTINGS, progress);
            }
            return String.valueOf(progress);
        });
        // Reverses the shift. For example, a stored volume of 5 puts the seekbar at 4.
        deviceVolume.initValue(globalHand.getVolume() - 1);
        // Runs when a seekbar change finishes. It ignores progress and sends both move values read
        // from the settings, so changing one value still sends the other.
        SettingsSeekbar.OnValueChangedFinishListener moveListener = progress ->
                SettingsSync.writeSettings(
                        SettingsSync.createRequest(deviceId)
                                .putMove(alertsSettings.getMove().getSensitivity(),alertsSettings.getMove().getDelay()));

        //MOVE
        final MoveAlertSettings move = alertsSettings.getMove();
        // True only in bird-hunting mode with move mode 0. It is computed once per rebuild, so a
        // mode change in the dialog shows here only after the next reloadUI.
        boolean isHunting = Settings.get().getHunting().equals(Hunting.BIRD_HUNTING) && move.getMode() == 0;
        // Passes the move settings and all three move controls to the indication button.
        moveIndication.config(deviceId, move, moveMode, moveSensitivity, moveDelay);
        moveIndication.setHunting(isHunting);
        final LinkedHashMap<Integer, String> moveItems = new LinkedHashMap<>();
        moveItems.put(0, getString(R.string.alerts_settings_move_0));
        moveItems.put(1, getString(R.string.alerts_settings_move_1));
        moveMode.setValue(moveItems.get(move.getMode()));
        final String moveTitle = getString(R.string.alerts_settings_move_title);
        // Changes only the stored mode. Nothing is sent to the collar from here.
        final ChoiceDialog.ResultListener<Integer> moveListener1 = (value) -> {
            move.setMode(value);
            moveMode.setValue(moveItems.get(move.getMode()));
        };
        final ChoiceDialog<Integer> moveDialog = new ChoiceDialog<>(activity, moveTitle, moveItems, moveListener1);
        moveMode.setOnClickListener(v -> moveDialog.show(move.getMode()));
        // Stores the zero-based progress and displays it plus one. For example, progress 2 shows
        // "3".
        moveSensitivity.setSimpleChangeListener((progress) -> {
            move.setSensitivity(progress);
            return String.format(Locale.getDefault(), "%d", progress + 1);
        });
        // The initial position comes from the device-id overload of getSensitivity. The listener
        // above stores the zero-based progress through setSensitivity.
        moveSensitivity.initValue(move.getSensitivity(getDevice().getDeviceId()));
        // Both move seekbars share one finish listener, so either change sends the full move pair.
        moveSensitivity.setValueChangedListener(moveListener);
        moveDelay.setSimpleChangeListener((progress) -> {
            move.setDelay(progress);
            return String.format(Locale.getDefault(), "%d", progress + 1);
        });
        moveDelay.initValue(move.getDelay(getDevice().getDeviceId()));
        moveDelay.setValueChangedListener(moveListener);
        // Apply-to-all: onResult runs for each target device. Its alertsSettings parameter hides
        // the field and is the target's settings.
        moveAll.config(new GlobalAlertSettings.Callback() {
            @Override
            public void onResult(AlertsSettings origin, AlertsSettings alertsSettings, int deviceId) {
                // Each target gets its own JSON clone, so later edits to one device's move
                // settings do not reach the others.
                alertsSettings.setMove(JavaJsonClone.clone(origin.getMove()));
            }
            @Override
            public void onFinished() {
                // Here alertsSettings is the field. The call sends this device's move values
                // through writeAllSettings and then saves.
                SettingsSync.writeAllSettings(getContext(),SettingsSync.createRequest(deviceId)
                        .putMove(alertsSettings.getMove().getSensitivity(),alertsSettings.getMove().getDelay()));
                Settings.save(getContext());
                ((SettingsDeviceAlertsActivity) activity).reloadAll();
            }
        }, getDevice().getDeviceId(), () -> reloadUI());
        moveAll.setHuntText(getString(R.string.alerts_settings_move_hunt), isHunting);

        //BOAR
        SettingsSeekbar.OnValueChangedFinishListener boarListener = progress -> SettingsSync.writeSettings(
                SettingsSync.createRequest(deviceId)
                        .putHunt(alertsSettings.getBoarHunting().getRadius(),alertsSettings.getBoarHunting().getTime()));
        final boolean boarHunting = Settings.get().getHunting().equals(Hunting.BOAR_HUNTING);
        boarHuntingIndication.config(deviceId, alertsSettings.getBoarHunting(), boarHuntingRadius, boarHuntingTime);
        boarHuntingIndication.setHunting(boarHunting);
        // The keys are radius indices, not metres. For example, picking "20 m" stores 3, and the
        // label is the only place the distance appears.
        final LinkedHashMap<Integer, String> radiusItems = new LinkedHashMap<>();
        radiusItems.put(1, "5 m");
        radiusItems.put(2, "10 m");
        radiusItems.put(3, "20 m");
        radiusItems.put(4, "30 m");
        radiusItems.put(5, "35 m");
        radiusItems.put(6, "40 m");
        radiusItems.put(7, "45 m");
        radiusItems.put(8, "50 m");
        radiusItems.put(9, "60 m");
        // Holds the shown radius index so the dialog reopens with the last choice.
        final int boar_hunting_current_mode[] = new int[]{alertsSettings.getBoarHunting().getRadius(getDevice().getDeviceId())};
        boarHuntingRadius.setValue(radiusItems.get(boar_hunting_current_mode[0]));
        final String radiusTitle = getString(R.string.alerts_settings_circlefence_radius);
        // After storing and relabelling, it calls boarListener by hand so a dialog choice reaches
        // the collar, since no seekbar fires here.
        final ChoiceDialog.ResultListener<Integer> radiusListener = (value) -> {
            alertsSettings.getBoarHunting().setRadius(value);
            boarHuntingRadius.setValue(radiusItems.get(value));
            boar_hunting_current_mode[0] = value;
            boarListener.onProgressChanged(value);
        };
        final ChoiceDialog<Integer> radiusDialog = new ChoiceDialog<>(activity, radiusTitle, radiusItems, radiusListener);
        boarHuntingRadius.setOnClickListener(v -> radiusDialog.show(boar_hunting_current_mode[0]));
        boarHuntingTime.setSimpleChangeListener((progress) -> {
            // each seekbar step is 30 s
            int time = progress * 30;
            alertsSettings.getBoarHunting().setTime(time);
            return String.format(Locale.getDefault(), "%d s", time);
        });
        // Converts seconds back to steps with integer division. For example, a stored 95 s puts
        // the seekbar at 3, which then displays "90 s".
        boarHuntingTime.initValue(alertsSettings.getBoarHunting().getTime(getDevice().getDeviceId()) / 30);
        boarHuntingTime.setValueChangedListener(boarListener);
        // Same pattern as the move apply-all: a cloned section for each target, then the hunt
        // values are written and saved.
        boarHuntingAll.config(new GlobalAlertSettings.Callback() {
            @Override
            public void onResult(AlertsSettings origin, AlertsSettings alertsSettings, int deviceId) {
                alertsSettings.setBoarHunting(JavaJsonClone.clone(origin.getBoarHunting()));
            }
            @Override
            public void onFinished() {
                SettingsSync.writeAllSettings(getContext(), SettingsSync.createRequest(deviceId)
                        .putHunt(alertsSettings.getBoarHunting().getRadius(),alertsSettings.getBoarHunting().getTime()));
                Settings.save(getContext());
                ((SettingsDeviceAlertsActivity) activity).reloadAll();
            }
        }, getDevice().getDeviceId(), () -> reloadUI());
        boarHuntingAll.setHuntText(getString(R.string.alerts_settings_boar_hunt), boarHunting);

        //BARK
        final BarkAlertSettings bark = alertsSettings.getBark();
        barkIndication.config(deviceId, bark, barkThreshold);
        final LinkedHashMap<Integer, String> barkItems = new LinkedHashMap<>();
        // The keys are threshold values stored directly: 20, 40, 60 or 80.
        barkItems.put(20, getString(R.string.alerts_settings_bark_20));
        barkItems.put(40, getString(R.string.alerts_settings_bark_40));
        barkItems.put(60, getString(R.string.alerts_settings_bark_60));
        barkItems.put(80, getString(R.string.alerts_settings_bark_80));
        barkThreshold.setValue(barkItems.get(bark.getThreshold()));
        final String barkModeTitle = getString(R.string.alerts_settings_bark_title);
        final ChoiceDialog.ResultListener<Integer> barkListener = (value) -> {
            bark.setThreshold(value);
            barkThreshold.setValue(barkItems.get(bark.getThreshold()));
        };
        final ChoiceDialog<Integer> barkDialog = new ChoiceDialog<>(activity, barkModeTitle, barkItems, barkListener);
        barkThreshold.setOnClickListener(v -> barkDialog.show(bark.getThreshold()));
        // onFinished only saves and reloads. The cloned bark settings are not written to any
        // collar here.
        barkAll.config(new GlobalAlertSettings.Callback() {
            @Override
            public void onResult(AlertsSettings origin, AlertsSettings alertsSettings, int deviceId) {
                alertsSettings.setBark(JavaJsonClone.clone(origin.getBark()));
            }
            @Override
            public void onFinished() {
                Settings.save(getContext());
                ((SettingsDeviceAlertsActivity) activity).reloadAll();
            }
        }, getDevice().getDeviceId(), () -> reloadUI());

        //GEOFENCE
        final GeofenceAlertSettings geofence = alertsSettings.getGeofence();
        // The geofence indication is given only the mode button.
        geofenceIndication.config(deviceId, geofence, geofenceMode);
        final LinkedHashMap<Integer, String> geofenceItems = new LinkedHashMap<>();
        // Mode keys are -1, 0 and 1, and each stored value is used directly as a map key.
        geofenceItems.put(-1, getString(R.string.alerts_settings_geofence__1));
        geofenceItems.put(0, getString(R.string.alerts_settings_geofence_0));
        geofenceItems.put(1, getString(R.string.alerts_settings_geofence_1));
        geofenceMode.setValue(geofenceItems.get(geofence.getMode()));
        final String geofenceModeTitle = getString(R.string.alerts_settings_geofence_title);
        final ChoiceDialog.ResultListener<Integer> geofenceListener = (value) -> {
            geofence.setMode(value);
            geofenceMode.setValue(geofenceItems.get(geofence.getMode()));
        };
        final ChoiceDialog<Integer> geofenceDialog = new ChoiceDialog<>(activity, geofenceModeTitle, geofenceItems, geofenceListener);
        geofenceMode.setOnClickListener(v -> geofenceDialog.show(geofence.getMode()));
        geofenceAll.config(new GlobalAlertSettings.Callback() {
            @Override
            public void onResult(AlertsSettings origin, AlertsSettings alertsSettings, int deviceId) {
                alertsSettings.setGeofence(JavaJsonClone.clone(origin.getGeofence()));
            }
            @Override
            public void onFinished() {
                Settings.save(getContext());
                ((SettingsDeviceAlertsActivity) activity).reloadAll();
            }
        }, getDevice().getDeviceId(), () -> reloadUI());

        //CIRCLEFENCE
        final CirclefenceAlertSettings circlefence = alertsSettings.getCirclefence();
        // The circlefence indication gets both the mode and the distance buttons.
        circlefenceIndication.config(deviceId, circlefence, circlefenceMode, circlefenceDistance);
        final LinkedHashMap<Integer, String> circlefenceItems = new LinkedHashMap<>();
        circlefenceItems.put(-1, getString(R.string.alerts_settings_circlefence_01));
        circlefenceItems.put(0, getString(R.string.alerts_settings_circlefence_0));
        circlefenceItems.put(1, getString(R.string.alerts_settings_circlefence_1));
        circlefenceMode.setValue(circlefenceItems.get(circlefence.getMode()));
        final String circlefenceModeTitle = getString(R.string.alerts_settings_circlefence_title);
        final ChoiceDialog.ResultListener<Integer> circlefenceListener = (value) -> {
            circlefence.setMode(value);
            circlefenceMode.setValue(circlefenceItems.get(circlefence.getMode()));
        };
        final ChoiceDialog<Integer> circlefenceDialog = new ChoiceDialog<>(activity, circlefenceModeTitle, circlefenceItems, circlefenceListener);
        circlefenceMode.setOnClickListener(v -> circlefenceDialog.show(circlefence.getMode()));

        // Unlike the boar radius, these keys are the metres themselves. For example, choosing "150
        // m" stores 150.
        final LinkedHashMap<Integer, String> circlefenceItems2 = new LinkedHashMap<>();
        circlefenceItems2.put(30, "30 m");
        circlefenceItems2.put(50, "50 m");
        circlefenceItems2.put(70, "70 m");
        circlefenceItems2.put(90, "90 m");
        circlefenceItems2.put(120, "120 m");
        circlefenceItems2.put(150, "150 m");
        circlefenceItems2.put(200, "200 m");
        circlefenceItems2.put(300, "300 m");
        circlefenceItems2.put(500, "500 m");
        circlefenceItems2.put(1000, "1000 m");
        circlefenceItems2.put(1500, "1500 m");
        circlefenceItems2.put(2000, "2000 m");
        circlefenceDistance.setValue(circlefenceItems2.get(circlefence.getRadius()));
        final String circlefenceRadiusTitle = getString(R.string.alerts_settings_circlefence_radius_alt);
        final ChoiceDialog.ResultListener<Integer> circlefenceListener2 = (value) -> {
            circlefence.setRadius(value);
            circlefenceDistance.setValue(circlefenceItems2.get(circlefence.getRadius()));
        };
        final ChoiceDialog<Integer> circlefenceDialog2 = new ChoiceDialog<>(activity, circlefenceRadiusTitle, circlefenceItems2, circlefenceListener2);
        circlefenceDistance.setOnClickListener(v -> circlefenceDialog2.show(circlefence.getRadius()));

        // Copies only the circlefence section to the other devices, then saves and reloads.
        circlefenceAll.config(new GlobalAlertSettings.Callback() {
            @Override
            public void onResult(AlertsSettings origin, AlertsSettings alertsSettings, int deviceId) {
                alertsSettings.setCirclefence(JavaJsonClone.clone(origin.getCirclefence()));
            }
            @Override
            public void onFinished() {
                Settings.save(getContext());
                ((SettingsDeviceAlertsActivity) activity).reloadAll();
            }
        }, getDevice().getDeviceId(), () -> reloadUI());

        //SIGNALLOST
        final SignalLostAlertSettings signallost = alertsSettings.getSignallost();
        // Signal-lost has no editable value here, only the indication and apply-all buttons.
        signallostIndication.config(deviceId, signallost);
        signallostAll.config(new GlobalAlertSettings.Callback() {
            @Override
            public void onResult(AlertsSettings origin, AlertsSettings alertsSettings, int deviceId) {
                alertsSettings.setSignallost(JavaJsonClone.clone(origin.getSignallost()));
            }
            @Override
            public void onFinished() {
                Settings.save(getContext());
                ((SettingsDeviceAlertsActivity) activity).reloadAll();
            }
        }, getDevice().getDeviceId(), () -> reloadUI());
        // Set last, so the beeper and volume writes are enabled only after every control has been
        // built at least once.
        init = true;
    }


    /**
     * Opens the system notification settings for this app and does nothing when detached from an
     * activity.
     */
    public void openNotificationSettings() {
        FragmentActivity fa = getActivity();
        if (fa == null) {
            return;
        }

        Intent intent = new Intent();
        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
        // From API 26 the package travels in the platform extra. Older releases get the package
        // name and the uid under the legacy extra keys.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.putExtra("android.provider.extra.APP_PACKAGE", fa.getPackageName());
        } else {
            intent.putExtra("app_package", fa.getPackageName());
            intent.putExtra("app_uid", fa.getApplicationInfo().uid);
        }
        startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_settings_device_edit_alerts;
    }

    /**
     * Call before the view is built, or before refreshHighlights is called again, for the
     * highlight to take effect.
     */
    public void scrollToCirclefence() {
        scrollToCirclfence = true;
    }

    public void scrollToGeofence() {
        scrollToGeofence = true;
    }

    /**
     * Left empty. This screen reacts only to collar updates, notifications and connection changes.
     */
    @Override
    public void onHandUpdated(Hand hand) {

    }

    @Override
    public void onBondingChanged(int bonded) {

    }

    @Override
    public void onCollarsUpdated(ArrayList<Collar> data) {

    }

    @Override
    public void onCollarsCleared() {

    }

    /**
     * For INIT, SETTINGS_UPDATE and MENU_ENTER, refreshes the enable states after 500 ms on the
     * main looper and marks the collar SYNCED, which arms onCollarUpdated. Other notifications are
     * ignored.
     */
    @Override
    public void onNewNotification(Notification n) {
        switch (n) {
            case INIT:
            case SETTINGS_UPDATE:
            case MENU_ENTER:
                new Handler(Looper.getMainLooper()).postDelayed(() -> reloadEnableStates(), 500);
                // Without a collar only the delayed refresh happens, and no sync state is set.
                if (getCollar() != null) {
                    SettingsSyncKt.newState(getCollar().getDeviceId(), SettingsSyncKt.SyncState.SYNCED);
                }
            default:
                break;
        }
    }

    @Override
    public void onConnectionChanged(ConnectionManager.Status newValue) {
        // Posting to the main looper makes the view changes run on the UI thread no matter which
        // thread calls this.
        new Handler(Looper.getMainLooper()).post(() -> reloadEnableStates());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses a static list on SettingsDevicesBaseActivity, so the removal in onDestroy is needed
        // to stop a destroyed fragment from still getting onReload.
        SettingsDevicesBaseActivity.listeners.add(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SettingsDevicesBaseActivity.listeners.remove(this);
    }

    /**
     * Rebuilds the controls first and then applies the enable states, so the new views get the
     * right states.
     */
    @Override
    public void onReload() {
        reloadUI();
        reloadEnableStates();
    }

    @Override
    public void onCollarUpdated(Collar collar) {
        // Acts only while the device is in the SYNCED state. Each matching update rereads the
        // collar values and rebuilds the screen on the UI thread.
        if (SettingsSyncKt.getState(collar.getDeviceId()) == SettingsSyncKt.SyncState.SYNCED) {
            KotlinExtensionsKt.uiThread(() -> {
                // Passes 5000L to runDelayed to move the state to SYNCED_UI_UPDATED. Until that
                // runs, further collar updates in SYNCED keep rebuilding the screen, and
                // afterwards they are ignored until a new notification sets SYNCED again.
                KotlinExtensionsKt.runDelayed(5000L, () -> {
                    SettingsSyncKt.newState(collar.getDeviceId(), SettingsSyncKt.SyncState.SYNCED_UI_UPDATED);
                    return null;
                });
                // The same order as onCreateView: collar values are copied into the settings
                // before reloadUI reads them, and the enable states are applied last.
                initValuesFromDevice();
                reloadUI();
                reloadEnableStates();
                return null;
            });
        }
    }
}
