/*
 * Settings page for one device: its name, its colour, and for some devices two volume levels and a
 * hand GPS switch. Edits go straight into the AbstractDeviceSettings object that
 * BaseDeviceFragment resolved. The volumes and the GPS switch are also sent to the hardware
 * through SettingsSync. The colour grid is built only after the first layout pass, because its
 * column count depends on the grid's measured width.
 */
package cz.rentalio.dogtrace.gps.bluetooth.device_manager.ui.fragments;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.pes.androidmaterialcolorpickerdialog.ColorPicker;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.bluetooth.data.BluetoothInputManager;
import cz.rentalio.dogtrace.gps.bluetooth.data.models.Collar;
import cz.rentalio.dogtrace.gps.bluetooth.dcontrol.SettingsSync;
import cz.rentalio.dogtrace.gps.bluetooth.device_manager.ui.EditDeviceActivity;
import cz.rentalio.dogtrace.gps.mainui.utils.GridSelectAdapter;
import cz.rentalio.dogtrace.gps.mainui.utils.TransitionHelper;
import cz.rentalio.dogtrace.gps.mainui.utils.Utils;
import cz.rentalio.dogtrace.gps.map.waypoints.ui.adapters.ColorSelectAdapter;
import cz.rentalio.dogtrace.gps.settings.Settings;
import cz.rentalio.dogtrace.gps.settings.model.device.AbstractDeviceSettings;
import cz.rentalio.dogtrace.gps.settings.model.device.DeviceSettings;
import cz.rentalio.dogtrace.gps.settings.ui.device.SettingsDevicesBaseActivity;
import cz.rentalio.dogtrace.gps.settings.views.SettingsSeekbar;
import cz.rentalio.dogtrace.gps.settings.views.SettingsSwitch;

import java.util.ArrayList;

public class DeviceCustomizationFragment extends BaseDeviceFragment {
    @BindView(R.id.edit_text)
    EditText editText;
    @BindView(R.id.color_select)
    RecyclerView colorSelect;
    @BindView(R.id.advanced2_title)
    View advanced2Title;

    @BindView(R.id.hand_gps)
    SettingsSwitch handGps;

    @BindView(R.id.advanced_title)
    View advancedTitle;
    @BindView(R.id.advanced_button)
    View advancedButton;
    @BindView(R.id.training_volume)
    SettingsSeekbar trainingVolume;
    @BindView(R.id.locate_volume)
    SettingsSeekbar locateVolume;

    private AbstractDeviceSettings editedDevice;

    /**
     * No-argument constructor, needed when the system recreates the fragment. BaseDeviceFragment
     * then falls back to the hunter settings or to the collar found in the arguments.
     */
    public DeviceCustomizationFragment() {
        this(null);
    }

    public DeviceCustomizationFragment(Collar collar) {
        super(collar);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_settings_device_edit_customize;
    }

    @Override
    void onCreateView(View view) {
        editedDevice = getDevice();

        // Sent when a volume drag finishes. Both levels go in one request, locate volume then
        // training volume, addressed by the device id.
        SettingsSeekbar.OnValueChangedFinishListener changedListener = value -> {
            SettingsSync
                    .writeSettings(SettingsSync
                            .createRequest(editedDevice.getDeviceId())
                            .putVolume(((DeviceSettings) editedDevice).getLocateVolume(), ((DeviceSettings) editedDevice).getTrainingVolume()));
        };

        // The advanced button is clickable only when Settings.handVersion is 3 or higher.
        advancedButton.setEnabled(Settings.handVersion >= 3);

        editText.setText(editedDevice.getName());
        editText.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            // Returning false lets the editor action keep its normal effect. Focus moves to the
            // colour grid 200 ms later.
            editText.postDelayed(() -> colorSelect.requestFocus(), 200);
            return false;
        });

        // The live collar for this device. It is null when none is reported, and then only the
        // stored settings are edited.
        Collar collar = BluetoothInputManager.getCollar(editedDevice.getDeviceId());

        // The name is written into the settings on every text change, not only when editing ends.
        Utils.UI.addTextChangeListener(editText, text -> {
            editedDevice.setName(text);
        });

        boolean valid = Settings.get().isEnabled(getContext());

        trainingVolume.setEnabled(valid);
        locateVolume.setEnabled(valid);


        trainingVolume.setValue(-1);
        locateVolume.setValue(-1);

        // Stores the level and mirrors it onto the live collar. The display text is one-based, for
        // example value 4 shows "5".
        trainingVolume.setSimpleChangeListener(value -> {
            ((DeviceSettings) editedDevice).setTrainingVolume(value);
            if (collar != null) collar.setVolume1(value);
            return String.valueOf(value + 1);
        });

        locateVolume.setSimpleChangeListener(value -> {
            ((DeviceSettings) editedDevice).setLocateVolume(value);
            if (collar != null) collar.setVolume2(value);
            return String.valueOf(value + 1);
        });

        // Only DeviceSettings carry volumes. Other settings types keep the -1 set above.
        if (editedDevice instanceof DeviceSettings) {
            // When a collar is connected, its reported volumes take precedence over the stored
            // ones.
            if (collar == null) {
                trainingVolume.setValue(((DeviceSettings) editedDevice).getTrainingVolume());
                locateVolume.setValue(((DeviceSettings) editedDevice).getLocateVolume());
            } else {
                trainingVolume.setValue(collar.getVolume1());
                locateVolume.setValue(collar.getVolume2());
            }

            // Forces "1" for a zero level so that it matches the value+1 text the simple listeners
            // produce.
            if (trainingVolume.getValue() == 0) trainingVolume.setValueText("1");
            if (locateVolume.getValue() == 0) locateVolume.setValueText("1");
        }

        // These listeners are attached after the initial setValue calls above.
        trainingVolume.setValueChangedListener(changedListener);
        locateVolume.setValueChangedListener(changedListener);

        // The advanced section stays visible only for device ids from 9300000 to 9399999
        // inclusive. For example, 9312345 keeps it and 9400000 hides it.
        if (editedDevice.getDeviceId() < 9300000 || editedDevice.getDeviceId() > 9399999) {
            advancedButton.setVisibility(View.GONE);
            advancedTitle.setVisibility(View.GONE);
        }

        // The hand GPS row is shown only for device id -4.
        if (editedDevice.getDeviceId() != -4) {
            advanced2Title.setVisibility(View.GONE);
            handGps.setVisibility(View.GONE);
        }

        // The volume bars appear only after this click. The button hides itself, and
        // TransitionHelper animates the change.
        advancedButton.setOnClickListener(v -> {
            TransitionHelper.begin(advancedButton, 80);
            advancedButton.setVisibility(View.GONE);
            trainingVolume.setVisibility(View.VISIBLE);
            locateVolume.setVisibility(View.VISIBLE);
        });

        handGps.setValue(Settings.get().getHunter().isLocationComunicationEnabled());
        // Toggling stores the flag on the hunter settings and sends HAND_LOCATION_COMUNCATION with
        // 1 for on and 0 for off.
        handGps.setCheckedListener((button, checked) -> {
            Settings.get().getHunter().setLocationComunication(checked);
            SettingsSync.writeCommand(SettingsSync.Command.HAND_LOCATION_COMUNCATION, checked ? 1 : 0);
        });

        // The picker starts from the red, green and blue parts of the device's current colour.
        final ColorPicker colorPicker = new ColorPicker(
                getActivity(),
                Color.red(editedDevice.getColor()),
                Color.green(editedDevice.getColor()),
                Color.blue(editedDevice.getColor())
        );

        colorPicker.setCallback(color -> {
            // Colours rejected by ColorValidatior leave the picker open and show a dialog titled
            // settings_devices_tolightcolor. Accepted ones are stored and the host activity
            // reloads. The host must be a SettingsDevicesBaseActivity for that cast to succeed.
            if (EditDeviceActivity.ColorValidatior.isValidColor(color)) {
                editedDevice.setColor(color);
                colorPicker.dismiss();
                ((SettingsDevicesBaseActivity) getActivity()).reload();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(R.string.settings_devices_tolightcolor);
                builder.setPositiveButton(R.string.ok, (dialog, which) -> {
                    dialog.dismiss();
                });
                builder.show();
            }
        });

        String[] strings = getResources().getStringArray(R.array.colors);
        ArrayList<Integer> colors = new ArrayList<>();
        for (String string : strings) {
            // Color.parseColor throws IllegalArgumentException for an entry it cannot parse.
            colors.add(Color.parseColor(string));
        }

        // 0 stands for the custom color picker entry
        colors.add(0);

        colorSelect.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes the grid get built only once, on the first
                // layout.
                colorSelect.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Each column is 52 dp wide. For example, a 1080 px grid at a density of 3 (156 px
                // per column) gives 1080 / 156 = 6 columns.
                int spanCount = colorSelect.getMeasuredWidth() / Utils.UI.dp(52.0F);
                ColorSelectAdapter adapter = new ColorSelectAdapter(
                        colorSelect,
                        getContext(),
                        colors,
                        spanCount
                );
                adapter.setListener((GridSelectAdapter.SelectionListener<Integer>) color -> {
                    // The appended 0 opens the picker. Any other colour is stored at once and the
                    // host activity reloads.
                    if (color == 0) colorPicker.show();
                    else {
                        editedDevice.setColor(color);
                        ((SettingsDevicesBaseActivity) getActivity()).reload();
                    }
                });
                colorSelect.setAdapter(adapter);
            }
        });
    }

    /**
     * Ends name editing: focus leaves the text field for the colour grid and the keyboard is
     * hidden.
     */
    public void clearFocus() {
        editText.clearFocus();
        colorSelect.requestFocus();
        Utils.Keyboard.hideKeyboard(getActivity());
    }
}
