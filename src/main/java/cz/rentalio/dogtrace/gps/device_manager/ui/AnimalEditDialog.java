/*
 * Dialog for renaming a device and choosing its color, either from the R.array.colors palette or
 * from a custom picker. The chosen color waits in pickedColor. Name and color are written into the
 * passed device only when getDevice is called after Rename. Cancel, or any other dismissal, leaves
 * canceled true, so getDevice returns null and leaves the device untouched. Custom colors that are
 * too light are refused with an alert.
 */
package cz.rentalio.dogtrace.gps.device_manager.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pes.androidmaterialcolorpickerdialog.ColorPicker;
import com.thebluealliance.spectrum.SpectrumPalette;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.device_manager.models.ActualDevice;

public class AnimalEditDialog extends Dialog {
    private ActualDevice editedDevice;
    /**
     * Becomes false only when Rename is clicked; getDevice reads it.
     */
    private boolean canceled = true;
    private Context context;
    private int pickedColor;

    @BindView(R.id.edit_text)
    EditText editText;
    @BindView(R.id.pallete)
    SpectrumPalette pallete;

    public AnimalEditDialog(Context context, ActualDevice device) {
        super(context);
        this.context = context;
        editedDevice = device;
        // Layout and bindings are set in the constructor so the bound views exist before they are
        // filled below.
        setContentView(R.layout.dialog_edit_animal);
        ButterKnife.bind(this);
        editText.setText(editedDevice.getName());
        // Uses the same color array DevicesManager draws random colors from, so auto-assigned
        // colors appear in the palette.
        String[] colorsString = context.getResources().getStringArray(R.array.colors);
        int[] colorsRaw = new int[colorsString.length];
        for (int i = 0; i < colorsString.length; i++) {
            colorsRaw[i] = Color.parseColor(colorsString[i]);
        }
        pallete.setColors(colorsRaw);
        pallete.setSelectedColor(editedDevice.getColor());
        pallete.setPadding(0, 0, 0, 0);
        pickedColor = editedDevice.getColor();
        // A palette pick is held until Rename and written to the device in getDevice.
        pallete.setOnColorSelectedListener(AnimalEditDialog.this::editedColor);
    }

    private void editedColor(int clr) {
        pickedColor = clr;
    }

    @OnClick(R.id.cancel)
    public void onCancelClicked() {
        dismiss();
    }

    @OnClick(R.id.rename)
    public void onRenameClicked() {
        canceled = false;
        dismiss();
    }

    public ActualDevice getDevice() {
        // Changes and returns the same device object that was passed in; call it after the dialog
        // is dismissed.
        if (!canceled) {
            editedDevice.setName(editText.getText().toString());
            editedDevice.setColor(pickedColor);
            return editedDevice;
        } else
            return null;
    }

    // Rejects colors that are too light (luminance-based darkness below 10%)
    private boolean isValidColor(int color) {
        // Weights sum to 1, so darkness is 1 minus brightness/255. White (255,255,255) gives 0 and
        // is rejected. (255,255,200) gives about 0.025 and is rejected. Mid gray 128 gives about
        // 0.498 and is accepted.
        return !((1 - ((0.299 * Color.red(color)) + (0.587 * Color.green(color)) + (0.114 * Color.blue(color))) / 255) < 0.1);
    }

    @OnClick(R.id.custom_coolor)
    public void onViewClicked() {
        ColorPicker cp;
        // The picker opens on the current pickedColor. Context is cast to Activity, so the dialog
        // must be built with an Activity context.
        cp = new ColorPicker((Activity) context, Color.red(pickedColor), Color.green(pickedColor), Color.blue(pickedColor));
        cp.setCallback(selectedColor -> {
            // A valid pick updates pickedColor and the palette selection, then closes the picker.
            // An invalid pick leaves the picker open and shows an alert.
            if (isValidColor(selectedColor)) {
                editedColor(selectedColor);
                pallete.setSelectedColor(selectedColor);
                cp.dismiss();
            } else {
                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                dialog.setTitle(R.string.settings_devices_tolightcolor);
                dialog.setPositiveButton(R.string.ok, (dialog1, which) -> {
                    dialog1.dismiss();
                });
                dialog.show();
            }
        });
        cp.show();
    }
}
