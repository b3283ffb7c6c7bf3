/*
 * Connects the remote-control panel's buttons to a DControl instance and to the per-device
 * DControl settings of the collar picked with updateCollar. Pressing the continuous, low or high
 * button starts a shock or tone on touch-down, and lifting or cancelling the touch calls stopAll.
 * The two spinner buttons step the stored shock level, repeating faster while held, and save it
 * after a short pause. The continuous/nick and LED switches flip stored flags and redraw
 * themselves. Settings are loaded lazily and cached in one field. Every UI refresh is posted to
 * the main looper.
 */
package cz.rentalio.dogtrace.gps.bluetooth.dcontrol.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;
import butterknife.Unbinder;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.bluetooth.ConnectionManager;
import cz.rentalio.dogtrace.gps.bluetooth.data.BluetoothInputManager;
import cz.rentalio.dogtrace.gps.bluetooth.data.models.Collar;
import cz.rentalio.dogtrace.gps.bluetooth.dcontrol.DControl;
import cz.rentalio.dogtrace.gps.mainui.MainActivity;
import cz.rentalio.dogtrace.gps.mainui.SnackbarManager;
import cz.rentalio.dogtrace.gps.mainui.utils.Utils;
import cz.rentalio.dogtrace.gps.mainui.views.SnackbarBuilder;
import cz.rentalio.dogtrace.gps.settings.Settings;
import cz.rentalio.dogtrace.gps.settings.model.device.DControlSettings;

import java.util.Timer;
import java.util.TimerTask;


public class DControlViewControl {

    private final View control;
    private final Context context;
    @BindView(R.id.cn_switch)
    ViewGroup cnSwitch;
    @BindView(R.id.continuous_button)
    Button continuousButton;

    @BindView(R.id.low_button)
    ImageButton lowButton;
    @BindView(R.id.high_button)
    ImageButton highButton;
    @BindView(R.id.led_switch)
    RelativeLayout ledSwitch;

    @BindView(R.id.spinner_text_down)
    ImageButton spinnerTextDown;
    @BindView(R.id.spinner_text)
    TextView spinnerText;
    @BindView(R.id.spinner_text_up)
    ImageButton spinnerTextUp;

    /**
     * Holds the view bindings made in the constructor; onDestroy releases them.
     */
    Unbinder unbinder;
    private Collar collar;
    private MainActivity activity;
    private DControlSettings settings;
    /**
     * The handler and runnable drive the hold-to-repeat loop of the spinner buttons, and each new
     * press replaces both.
     */
    private Handler handler;
    private Runnable runnable;
    /**
     * Zero means no repeat is wanted. A press sets it to 1 and each repeat multiplies it by 1.2.
     */
    private double valueChangeSpeed = 0;
    /**
     * The pending delayed save of the shock level, or null once that save has run.
     */
    private Timer shockSaveTimer;

    private final DControl dControl;

    /**
     * Binding happens before any handler can fire. The single DControl is built from the panel
     * view's context and kept for the object's lifetime.
     */
    public DControlViewControl(View view) {
        this.control = view;
        this.context = view.getContext();
        this.unbinder = ButterKnife.bind(this, view);
        dControl = new DControl(context);
    }

    public void updateCollar(int collarId) {
        collar = BluetoothInputManager.getCollar(collarId);

        // An unknown collar id returns here and leaves the previous settings and UI untouched.
        if (collar == null){
            return;
        }

        settings = Settings.get()
                .getDeviceSettings(context, collar.getDeviceId()).getDcontrol();
        // The DControl gets the new collar's values before the display is refreshed from settings.
        dControl.updateValues(collar);
        updateValue();
        reloadStates();
        reloadEnableStates();
    }

    /**
     * Dims the panel to half opacity and disables its children while Settings reports the app as
     * not enabled, and restores both otherwise. The work is posted because callers may not be on
     * the UI thread.
     */
    private void reloadEnableStates(){
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!Settings.get().isEnabled(context)){
                control.setAlpha(0.5f);
                Utils.UI.setEnabledChilds((ViewGroup)control, false);
            }else{
                control.setAlpha(1f);
                Utils.UI.setEnabledChilds((ViewGroup)control, true);
            }
        });
    }


    /**
     * After this, the bound view fields are null, so no handler or UI refresh may run.
     */
    public void onDestroy() {
        unbinder.unbind();
    }

    /**
     * Caches the settings lazily. This expects updateCollar to have set a collar first, since it
     * reads collar's device id.
     */
    public DControlSettings getSettings() {
        if (settings == null) {
            settings = Settings.get().getDeviceSettings(context, collar.getDeviceId()).getDcontrol();
        }

        return settings;
    }

    /**
     * Flips only the stored continuous flag and the switch's look. The new mode takes effect on
     * the next press of the continuous button.
     */
    @OnClick(R.id.cn_switch_button)
    public void onCnSwitchClicked(View view) {
        showToast();
        getSettings().disableToNextRefresh();
        getSettings().setContinuos(!getSettings().isContinuos());
        cnSwitch(getSettings().isContinuos());
    }


    /**
     * Continuous mode shows "continuous" with the bottom drawable, and nick mode shows "nick" with
     * the top drawable. The return value is the negation of the argument.
     */
    private boolean cnSwitch(boolean isContinuous) {
        if (isContinuous) {
            continuousButton.setText("continuous");
            cnSwitch.setBackgroundResource(R.drawable.vertical_switch_drawable_bottom);
            return false;
        } else {
            continuousButton.setText("nick");
            cnSwitch.setBackgroundResource(R.drawable.vertical_switch_drawable_top);
            return true;
        }
    }


    /**
     * A shock runs from touch-down until up, cancel or outside, which all call stopAll.
     */
    @OnTouch(R.id.continuous_button)
    public boolean onContinuousButtonClicked(View view, MotionEvent event) {
        showToast();

        if (dControl == null) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The level and mode are read at the moment of the press, so later spinner changes
                // do not alter a shock that is already running.
                dControl.enableShock(getSettings().getActualShock(), getSettings().isContinuos());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                dControl.stopAll();
                break;
        }

        // Returning false leaves the event unconsumed, so the button still handles its own pressed
        // state.
        return false;
    }


    /**
     * The same press-and-hold pattern as the continuous button, with a low tone instead of a
     * shock.
     */
    @OnTouch(R.id.low_button)
    public boolean onLowButtonClicked(View view, MotionEvent event) {
        showToast();

        if (dControl == null) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dControl.enableTone(DControl.ToneLevel.LOW);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                dControl.stopAll();
                break;
        }

        return false;
    }

    @OnTouch(R.id.high_button)
    public boolean onHighButtonClicked(View view, MotionEvent event) {
        showToast();

        if (dControl == null) return false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dControl.enableTone(DControl.ToneLevel.HIGH);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                dControl.stopAll();
                break;
        }

        return false;
    }

    public void setActivity(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Toggles the stored LED flag and sends the matching ON or OFF to the device, then redraws the
     * switch to the new state.
     */
    @OnClick(R.id.led_switch_button)
    public void onLedSwitchClicked(View view) {
        showToast();

        getSettings().disableToNextRefresh();

        if (this.dControl == null) return;
        if (getSettings().getActualLED()) {
            getSettings().setActualLED(false);
            dControl.switchLed(DControl.Led.OFF);
            ledState(false);
        } else {
            getSettings().setActualLED(true);
            dControl.switchLed(DControl.Led.ON);
            ledState(true);
        }

    }

    /**
     * On uses the top drawable and off uses the bottom one. The argument is returned unchanged.
     */
    private boolean ledState(boolean isOn) {
        if (isOn) {
            ledSwitch.setBackgroundResource(R.drawable.vertical_switch_drawable_top);
            return true;
        } else {
            ledSwitch.setBackgroundResource(R.drawable.vertical_switch_drawable_bottom);
            return false;
        }
    }


    /**
     * Serves both spinner buttons, and addOrRemoveSpinnerValue tells them apart by view id. Each
     * press steps the value once at once, then keeps stepping until the touch ends.
     */
    @OnTouch({R.id.spinner_text_down, R.id.spinner_text_up})
    public boolean onUpClicked(View view, MotionEvent event) {
        showToast();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.addOrRemoveSpinnerValue(view);

                // Cancels any loop left from an earlier press so that two loops never step the
                // value together.
                if (this.handler != null && this.runnable != null) {
                    this.handler.removeCallbacks(this.runnable);
                }

                // Create a new Handler
                this.handler = new Handler();

                // Repeats the change while the button is held, speeding up each time
                this.runnable = new Runnable() {
                    @Override
                    public void run() {

                        // A release sets the speed to zero, and the loop ends here without posting
                        // again.
                        if (valueChangeSpeed == 0) return;

                        // Worked example: the first repeat runs at 100 ms. Speed then becomes 1.2,
                        // so the next repeat comes after 400/1.2 ≈ 333 ms, then 400/1.44 ≈ 277 ms,
                        // and so on.
                        valueChangeSpeed *= 1.2;
                        addOrRemoveSpinnerValue(view);

                        // 'this' is referencing the Runnable object
                        handler.postDelayed(this, (long) (400d / valueChangeSpeed));
                    }
                };

                // Start the initial runnable task by posting through the handler
                this.valueChangeSpeed = 1;
                handler.postDelayed(runnable, 100);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                // Only the speed is cleared, and the loop notices this on its next run.
                this.valueChangeSpeed = 0;
                break;
        }

        return false;
    }


    /**
     * Steps the shock level by one, clamps it to 0..15 and shows it. The save to the device is
     * debounced so a burst of steps ends in one save.
     */
    private void addOrRemoveSpinnerValue(View view) {

        if (view.getId() == R.id.spinner_text_up) {
            getSettings().setActualShock(getSettings().getActualShock() + 1);
        } else {
            getSettings().setActualShock(getSettings().getActualShock() - 1);
        }


        // Worked example: pressing up at 15 stores 16, which is then set back to 15. Pressing down
        // at 0 gives -1, which becomes 0.
        if (getSettings().getActualShock() > 15) {
            getSettings().setActualShock(15);
        }

        if (getSettings().getActualShock() < 0) {
            getSettings().setActualShock(0);
        }

        // Each step cancels the pending save, so the save runs 200 ms after the last step only.
        if (this.shockSaveTimer != null) {
            this.shockSaveTimer.cancel();
        }

        final Timer timer = new Timer();
        this.shockSaveTimer = timer;
        getSettings().disableToNextRefresh();
        this.shockSaveTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer's own thread, not the UI thread.
                dControl.saveShock();
                timer.cancel();
                shockSaveTimer = null;
            }
        }, 200);

        updateValue();
    }

    /**
     * Posts to the main looper, which lets the shock text be set from any thread.
     */
    private void updateValue() {
        new Handler(Looper.getMainLooper()).post(() -> {
            spinnerText.setText(String.valueOf(getSettings().getActualShock()));
        });
    }

    /**
     * Redraws the LED switch, the continuous switch and the level from settings, and does nothing
     * before a collar is known.
     */
    private void reloadStates() {
        if (collar == null) {
            return;
        }

        new Handler(Looper.getMainLooper()).post(() -> {
            ledState(getSettings().getActualLED());
            cnSwitch(getSettings().isContinuos());
            updateValue();
        });
    }

    /**
     * Only warns with a snackbar when the connection is down. The calling handler goes on with its
     * action either way.
     */
    private void showToast(){
        if (!ConnectionManager.INSTANCE.getStatus().isConnected()){
            SnackbarManager.show(
                    new SnackbarBuilder(context.getString(R.string.device_disconnected_error_text)));
        }
    }
}
