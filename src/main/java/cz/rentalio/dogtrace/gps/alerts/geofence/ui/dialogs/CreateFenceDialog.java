/*
 * Collects a name for a new geofence built from the given coordinates, saves it to Settings and
 * can then open the device editor for the first available collar. The constructor inflates the
 * layout and lets ButterKnife fill the fields and wire both buttons. The keyboard's Done action
 * and the rename button both end in onRenameClicked, which validates the name, persists the fence
 * and dismisses.
 */
package cz.rentalio.dogtrace.gps.alerts.geofence.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.textfield.TextInputLayout;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.bluetooth.data.BluetoothInputManager;
import cz.rentalio.dogtrace.gps.bluetooth.data.models.Collar;
import cz.rentalio.dogtrace.gps.bluetooth.device_manager.ui.EditDeviceActivity;
import cz.rentalio.dogtrace.gps.location.model.Coords;
import cz.rentalio.dogtrace.gps.mainui.SnackbarManager;
import cz.rentalio.dogtrace.gps.mainui.views.SnackbarBuilder;
import cz.rentalio.dogtrace.gps.settings.Settings;
import cz.rentalio.dogtrace.gps.settings.model.GeofenceSettings;

import java.util.ArrayList;

public class CreateFenceDialog extends Dialog {
    @BindView(R.id.edit_text)
    EditText editText;
    /**
     * Kept by reference and copied only when the fence is created, so changes the caller makes to
     * the list before then still reach the saved fence.
     */
    private final ArrayList<Coords> latLngs;
    @BindView(R.id.edit_text_layout)
    TextInputLayout editTextLayout;
    @BindView(R.id.activate_checkbox)
    CheckBox checkbox;

    public CreateFenceDialog(Context context, ArrayList<Coords> latLngs) {
        super(context);
        this.latLngs = latLngs;

        setContentView(R.layout.dialog_create_fence);
        // Must follow setContentView, because binding searches the window's view tree and throws
        // if a required view is missing.
        ButterKnife.bind(this);

        editText.setOnEditorActionListener((textView, i, keyEvent) -> {
            if (i == EditorInfo.IME_ACTION_DONE) {
                onRenameClicked();
                return true;
            }
            return false;
        });
    }

    @OnClick(R.id.cancel)
    public void onCancelClicked() {
        dismiss();
    }

    @OnClick(R.id.rename)
    public void onRenameClicked() {
        // Only an empty string is rejected; the error shows on the input layout and the dialog
        // stays open.
        if(editText.getText().toString().isEmpty()) {
            editTextLayout.setError(getContext().getString(R.string.fencecreate_rename_empty));
            return;
        }
        GeofenceSettings fence = new GeofenceSettings(new ArrayList<>(latLngs), editText.getText().toString());
        Settings.get().getGeofences().getSaved().add(fence);
        fence.select();
        Settings.save(getContext());

        // The fence is already saved here, so a missing collar only shows a message, and the
        // dialog is dismissed in both cases.
        if(checkbox.isChecked()) {
            Collar device = BluetoothInputManager.getFirstAvailable();
            if (device != null) EditDeviceActivity.start(getContext(), device.getDeviceId(), 3);
            else
                SnackbarManager.show(new SnackbarBuilder(getContext().getString(R.string.circlefence_unavailable_devices)));
        }
        dismiss();
    }
}
