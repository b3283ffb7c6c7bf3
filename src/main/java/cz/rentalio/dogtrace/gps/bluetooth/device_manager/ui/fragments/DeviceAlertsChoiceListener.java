/*
 * Result callback for a ChoiceDialog on an alerts page. It holds the fragment, the
 * HandAlertSettings, an index, the choice map and the value array captured when the dialog opened.
 * When the dialog returns, it passes them with the picked value to the fragment's
 * `_lambda$reloadUI$1$DeviceAlertsFragment` method.
 */
package cz.rentalio.dogtrace.gps.bluetooth.device_manager.ui.fragments;

import cz.rentalio.dogtrace.gps.settings.model.device.alerts.HandAlertSettings;
import cz.rentalio.dogtrace.gps.settings.ui.device.dialogs.ChoiceDialog;

import java.util.LinkedHashMap;

public final class DeviceAlertsChoiceListener implements ChoiceDialog.ResultListener {
    public final DeviceAlertsFragment fragment;
    public final HandAlertSettings handAlertSettings;
    public final int index;
    public final LinkedHashMap choices;
    public final int[] values;

    public DeviceAlertsChoiceListener(DeviceAlertsFragment fragment, HandAlertSettings handAlertSettings, int index, LinkedHashMap choices, int[] values) {
        this.fragment = fragment;
        this.handAlertSettings = handAlertSettings;
        this.index = index;
        this.choices = choices;
        this.values = values;
    }

    @Override
    public final void onResult(Object result) {
        // The result is cast to Integer, so the dialog must report an Integer here. Any other type
        // throws ClassCastException.
        this.fragment._lambda$reloadUI$1$DeviceAlertsFragment(this.handAlertSettings, this.index, this.choices, this.values, (Integer) result);
    }
}
