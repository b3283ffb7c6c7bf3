/*
 * A two-button control. A tap on either button flips a checked flag, applies the global alert
 * defaults for the configured device, runs the caller's reload, and then shows the off button
 * while hiding the on button. config must be called before any click, because onClick uses the
 * callback, device id and reload set there. The GlobalAlertSettings instance is read from Settings
 * once, in init.
 */
package cz.rentalio.dogtrace.gps.settings.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.mainui.utils.TransitionHelper;
import cz.rentalio.dogtrace.gps.settings.Settings;
import cz.rentalio.dogtrace.gps.settings.model.GlobalAlertSettings;

public class SettingsButtonApplyToAll extends FrameLayout implements View.OnClickListener {

    private MaterialButton button;
    private MaterialButton buttonOn;
    /**
     * Toggled on every click, whichever button is tapped, and read back through getValue.
     */
    private boolean checked = false;

    private TextView hunt;

    public SettingsButtonApplyToAll(Context context) {
        super(context);

        init(context);
    }

    private int deviceId;
    private GlobalAlertSettings.Callback callback;
    private GlobalAlertSettings globalAlertSettings;
    private Runnable reload;
    private CompoundButton.OnCheckedChangeListener listener;

    public SettingsButtonApplyToAll(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SettingsButtonApplyToAll(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_settings_apply_to_all_button, this);

        button = findViewById(R.id.button_off);
        buttonOn = findViewById(R.id.button_on);
        hunt = findViewById(R.id.hunt);
        button.setOnClickListener(this);
        buttonOn.setOnClickListener(this);
        globalAlertSettings = Settings.get().getGlobalAlertSettings();

    }

    public boolean getValue() {
        return this.checked;
    }

    @Override
    public void onClick(View v) {
        this.checked = !this.checked;
        // The defaults are applied before reload runs, so the reload happens after they are in
        // place.
        globalAlertSettings.applyDefaults(getContext(), callback, deviceId);
        reload.run();
        updateUI();
    }

    /**
     * The end state is the same whatever checked is: the on button is hidden with duration 100 and
     * the off button shown with duration 200.
     */
    private void updateUI() {
        TransitionHelper.hide(buttonOn, 100);
        TransitionHelper.show(button, 200);
    }

    public void config(GlobalAlertSettings.Callback callback, int deviceId, Runnable reload) {
        this.callback = callback;
        this.deviceId = deviceId;
        this.reload = reload;
        updateUI();
    }

    /**
     * Passing false leaves the label's current visibility and text unchanged; it does not hide it.
     */
    public void setHuntText(String text, boolean show_hunt_text) {
        if (show_hunt_text) {
            hunt.setVisibility(VISIBLE);
            hunt.setText(text);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Both inner buttons are disabled and set to half opacity, since they are what receive the
        // taps.
        super.setEnabled(enabled);
        button.setEnabled(enabled);
        buttonOn.setEnabled(enabled);
        button.setAlpha(enabled ? 1f : 0.5f);
        buttonOn.setAlpha(enabled ? 1f : 0.5f);
    }
}
