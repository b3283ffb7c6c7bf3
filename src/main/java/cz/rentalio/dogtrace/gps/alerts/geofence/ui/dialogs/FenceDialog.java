/*
 * Offers two buttons: one only closes the dialog, and the other opens the device editor for the
 * first available collar. The window feature is requested in onCreate before setContentView, as
 * Android requires.
 */
package cz.rentalio.dogtrace.gps.alerts.geofence.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.bluetooth.data.BluetoothInputManager;
import cz.rentalio.dogtrace.gps.bluetooth.data.models.Collar;
import cz.rentalio.dogtrace.gps.bluetooth.device_manager.ui.EditDeviceActivity;
import cz.rentalio.dogtrace.gps.mainui.SnackbarManager;
import cz.rentalio.dogtrace.gps.mainui.views.SnackbarBuilder;

public class FenceDialog extends Dialog {
    private final Activity activity;

    public FenceDialog(Activity activity) {
        super(activity);

        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_fence);

        findViewById(R.id.add_geofence).setOnClickListener(view -> {
            dismiss();
        });

        findViewById(R.id.add_circlefence).setOnClickListener(view -> {
            Collar device = BluetoothInputManager.getFirstAvailable();
            // Without an available collar the dialog stays open and a snackbar explains why; it is
            // dismissed only after the editor has been started.
            if (device != null) {
                EditDeviceActivity.start(activity, device.getDeviceId(), 2);
                dismiss();
            } else
                SnackbarManager.show(new SnackbarBuilder(activity.getString(R.string.fencedialog_unavailable_devices)));
        });
    }
}
