/*
 * Lets the user choose vibration, sound and text notification for one alert settings object. The
 * checkboxes start from the object's current flags. OK writes them back and enables the alert,
 * while cancel writes nothing. Either way the dialog is dismissed, so the caller's dismiss
 * listener runs.
 */
package cz.rentalio.dogtrace.gps.bluetooth.device_manager.ui;

import android.app.Dialog;
import android.content.Context;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.settings.model.device.alerts.AbstractAlertSettings;
import cz.rentalio.dogtrace.gps.settings.views.SettingsCheckbox;

public class IndicationDialog extends Dialog {

    @BindView(R.id.vibrate)
    SettingsCheckbox vibrate;

    @BindView(R.id.sound)
    SettingsCheckbox sound;

    @BindView(R.id.text)
    SettingsCheckbox text;

    private final AbstractAlertSettings settings;

    public IndicationDialog(Context context, AbstractAlertSettings settings, OnDismissListener onDismissListener) {
        super(context);

        this.settings = settings;

        setContentView(R.layout.dialog_indication);
        // Binding must come after setContentView, since the views are looked up in that layout.
        ButterKnife.bind(this);

        setOnDismissListener(onDismissListener);

        vibrate.setValue(settings.isNotifyVibrate());
        sound.setValue(settings.isNotifySound());
        text.setValue(settings.isNotifyText());

    }

    @OnClick(R.id.cancel)
    public void onCancelClicked() {
        dismiss();
    }

    @OnClick(R.id.ok)
    public void onRenameClicked() {
        settings.setNotifyVibrate(vibrate.getValue());
        settings.setNotifySound(sound.getValue());
        settings.setNotifyText(text.getValue());
        settings.setEnabled(true);

        // With all three unchecked, OK disables the alert and stores text notification as on, so
        // the saved flags are never all false.
        if (!settings.isNotifySound() && !settings.isNotifyText() && !settings.isNotifyVibrate()) {
            settings.setNotifyText(true);
            settings.setEnabled(false);
        }

        dismiss();
    }
}
