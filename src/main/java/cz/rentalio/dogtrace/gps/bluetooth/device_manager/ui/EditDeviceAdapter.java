/*
 * Fills the device list screen with one row per Collar in list. Each row joins the Collar with its
 * stored DeviceSettings from DevicesManager and its live Collar from BluetoothInputManager. A row
 * shows id, name, colour, type icon, channel and update interval. Taps go to
 * DeviceListActivity.showDialog, to dialogs, or to SettingsSync commands. The adapter reads list
 * directly, so callers change list and then call notifyDataSetChanged, which also toggles the
 * empty-state view.
 */
package cz.rentalio.dogtrace.gps.bluetooth.device_manager.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.bluetooth.data.BluetoothInputManager;
import cz.rentalio.dogtrace.gps.bluetooth.data.models.Collar;
import cz.rentalio.dogtrace.gps.bluetooth.dcontrol.SettingsSync;
import cz.rentalio.dogtrace.gps.bluetooth.device_manager.DeviceListActivity;
import cz.rentalio.dogtrace.gps.bluetooth.device_manager.DevicesManager;
import cz.rentalio.dogtrace.gps.mainui.SnackbarManager;
import cz.rentalio.dogtrace.gps.mainui.utils.Utils;
import cz.rentalio.dogtrace.gps.mainui.views.SnackbarBuilder;
import cz.rentalio.dogtrace.gps.settings.Settings;
import cz.rentalio.dogtrace.gps.settings.model.device.DeviceSettings;
import cz.rentalio.dogtrace.gps.settings.ui.device.dialogs.ChoiceDialog;
import cz.rentalio.dogtrace.gps.settings.ui.device.dialogs.QuestionDialog;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class EditDeviceAdapter extends ArrayAdapter<Integer> {

    private final ArrayList<Collar> list;
    private Context context;
    private final View emptyText;
    private final DeviceListActivity activity;
    private final DevicesManager devicesManager;

    public EditDeviceAdapter(android.content.Context context, DeviceListActivity activity, View emptyText, ArrayList<Collar> list) {
        // The -1 resource is never used because getView inflates its own layout. The base
        // adapter's item storage stays empty, which is why getCount is overridden to read list.
        super(context, -1);
        this.context = context;
        this.list = list;
        this.devicesManager = DevicesManager.instance(context);
        this.activity = activity;
        this.emptyText = emptyText;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

        // The empty-state view is only updated here, so it reflects list only after a notify call.
        emptyText.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call; the passed-in view is not reused.
        final View rowView = inflater.inflate(R.layout.item_device_edit, parent, false);

        // Channel and update time are hidden for hand versions below 3
        boolean removeChannel = Settings.handVersion < 3;

        // Settings are looked up by the Collar's device id, while the id label below shows the
        // Collar's getId().
        DeviceSettings deviceSettings = devicesManager.getDeviceInfo(list.get(position).getDeviceId());

        View singleLine = rowView.findViewById(R.id.single_line);

        TextView deviceId = (TextView) rowView.findViewById(R.id.animal_id);
        final TextView deviceIdLabel = (TextView) rowView.findViewById(R.id.animal_edit_name);

        deviceId.setText(String.valueOf(list.get(position).getId()));

        final String name = deviceSettings.getName();

        Collar collar = BluetoothInputManager.getCollar(deviceSettings.getDeviceId());

        //EDIT
        ImageButton editIcon = rowView.findViewById(R.id.edit_icon);
        TypedValue outValue2 = new TypedValue();
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue2, true);
        editIcon.setBackgroundResource(outValue2.resourceId);
        editIcon.setImageResource(R.drawable.ic_outline_edit);
        // The edit button reuses the row's click handler, so both open the same dialog with no
        // page.
        editIcon.setOnClickListener(v -> singleLine.callOnClick());

        //ALERTS
        ImageButton alertsIcon = rowView.findViewById(R.id.alerts_icon);
        alertsIcon.setBackgroundResource(outValue2.resourceId);
        alertsIcon.setImageResource(R.drawable.ic_outline_notifications);
        alertsIcon.setOnClickListener(v -> {
            // Settings named "empty" open no dialog, both here and on the row tap.
            if(deviceSettings.getName().equals("empty")){
                return;
            }
            activity.showDialog(deviceSettings, EditDeviceActivity.PAGE_ALERTS);
        });
        // Waypoint collars lose the alerts button. INVISIBLE rather than GONE keeps its space in
        // the row.
        if (collar != null && collar.getType().equals("waypoint")){
            alertsIcon.setOnClickListener(null);
            alertsIcon.setVisibility(View.INVISIBLE);
        }

        //CHANNEL v3
        TextView channelText = rowView.findViewById(R.id.channel_text);
        channelText.setBackgroundResource(outValue2.resourceId);
        // A last channel of "A!" is shown as is only when a Collar exists and its data is not old;
        // otherwise "?" appears. Other channels are shown unchanged.
        if (deviceSettings.getLastChannel().equals("A!")) {
            channelText.setText(collar == null || collar.isDataOld(getContext()) ? "?" : "A!");
        } else {
            channelText.setText(deviceSettings.getLastChannel());
        }
        // Tapping the channel does something only for "A!", showing an error message in a dialog
        // with a single Ok button.
        channelText.setOnClickListener(v -> {
            if(deviceSettings.getLastChannel().equals("A!")) {
                QuestionDialog.create(activity, activity.getString(R.string.settings_device_channel_switch_error_x20)).setNegativeListener("Ok", null).show();
            }
        });

        // Waypoint settings blank the channel text, overriding whatever was set above.
        if(deviceSettings.getType().equals("waypoint")){
            channelText.setText("");
        }

        //UPDATE TIME
        TextView updateText = rowView.findViewById(R.id.update_text);
        // LinkedHashMap keeps the choices in insertion order (3s, 6s, 9s). The keys are the
        // seconds passed back as obj.
        LinkedHashMap<Object, String> updateOptions = new LinkedHashMap();
        updateOptions.put(3, "3s");
        updateOptions.put(6, "6s");
        updateOptions.put(9, "9s");
        ChoiceDialog dialog = new ChoiceDialog(activity, activity.getString(R.string.settings_edit_update), updateOptions, (obj) -> {

            // The local Collar interval is set first; without a Collar, only the command is sent.
            if (collar != null) {
                collar.setUpdate((Integer) obj);
            }

            // The same DATA_UPDATE command is queued three times, at 0, 100 and 200 ms, on the
            // looper of the thread running this callback.
            Runnable r = () -> SettingsSync.writeCommand(SettingsSync.Command.DATA_UPDATE, (int) obj, deviceSettings.getDeviceId());

            new Handler().postDelayed(r, 0);
            new Handler().postDelayed(r, 100);
            new Handler().postDelayed(r, 200);




            // The loading snackbar appears at once; this callback does not wait for any of the
            // three writes.
            SnackbarManager.show(new SnackbarBuilder(activity.getString(R.string.settings_edit_update_snackabr)).asLoading());

        });
        updateText.setBackgroundResource(outValue2.resourceId);

        // Devices flagged without update-time change show no interval text and ignore taps on it.
        if(deviceSettings.isWithoutUpdateTimeChange()){
            updateText.setText(null);
            updateText.setOnClickListener(null);
        } else {
            // With no Collar, or an interval of 0, the label reads "?s"; an interval of 6 reads
            // "6s". The dialog opens preselected with the same value, or 0 without a Collar.
            updateText.setText(collar == null || collar.getUpdate() == 0 ? "?s" : MessageFormat.format("{0}s", collar.getUpdate()));
            updateText.setOnClickListener(v -> dialog.show(collar == null ? 0 : collar.getUpdate()));
        }

        // Hand versions below 3 hide both channel and update text, whatever was set on them above.
        if (removeChannel) {
            channelText.setVisibility(View.GONE);
            updateText.setVisibility(View.GONE);
        } else {
            channelText.setVisibility(View.VISIBLE);
            updateText.setVisibility(View.VISIBLE);
        }

        ImageButton channelIcon = rowView.findViewById(R.id.channel_icon);
        channelIcon.setVisibility(View.GONE);

        CheckBox animalSwitch = (CheckBox) rowView.findViewById(R.id.animal_switch);
        // Checked means the device is visible. A hidden device's label gets the deactivated text
        // appended in parentheses.
        animalSwitch.setChecked(!deviceSettings.isHidden());

        if (deviceSettings.isHidden()) {
            deviceIdLabel.setText(String.format("%s (%s)", name, context.getString(R.string.settings_devices_devicedeactivated)));
        } else {
            deviceIdLabel.setText(name);
        }

        singleLine.setOnClickListener(v -> {
            if(deviceSettings.getName().equals("empty")){
                return;
            }
            activity.showDialog(deviceSettings, null);
        });

        int color = deviceSettings.getColor();
        ViewCompat.setBackgroundTintList(rowView.findViewById(R.id.id_background), ColorStateList.valueOf(color));

        // Device id -1 gets a gray id, a gray background and no switch or tappable line,
        // overriding the colour tint set just above.
        if (deviceSettings.getDeviceId() == -1) {
            deviceId.setTextColor(context.getResources().getColor(R.color.icon_gray));
            animalSwitch.setVisibility(View.GONE);
            singleLine.setVisibility(View.GONE);
            ViewCompat.setBackgroundTintList(rowView.findViewById(R.id.id_background), ColorStateList.valueOf(Color.parseColor("#d6d6d6")));
        }

        ImageView animalIcon = rowView.findViewById(R.id.animal_icon);

        Drawable image;
        // Types other than dog, bird, waypoint and hunter fall back to the empty icon.
        switch (deviceSettings.getType()) {
            case "dog":
                image = ContextCompat.getDrawable(context, R.drawable.ic_dog_stopped);
                break;
            case "bird":
                image = ContextCompat.getDrawable(context, R.drawable.ic_bird);
                break;
            case "waypoint":
                image = ContextCompat.getDrawable(context, R.drawable.ic_place);
                break;
            case "hunter":
                image = ContextCompat.getDrawable(context, R.drawable.ic_person);
                break;
            default:
                image = ContextCompat.getDrawable(context, R.drawable.ic_empty);
        }

        animalIcon.setImageDrawable(image);
        // The icon fades to 20% opacity when there is no Collar or its data is old.
        animalIcon.setAlpha((collar == null) || collar.isDataOld(context) ? 0.2f : 1.0f);

        // Waypoint and hunter icons get 2 dp of padding on every side; all other types get none.
        int margin = deviceSettings.getType().equals("waypoint") || deviceSettings.getType().equals("hunter") ? Utils.UI.dp(2) : 0;

        animalIcon.setPadding(
                margin,
                margin,
                margin,
                margin
        );

        // The listener is attached after the setChecked call above, so the initial state does not
        // fire it. Toggling changes the hidden flag on this DeviceSettings object in place and
        // relabels the row.
        animalSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                deviceSettings.setHidden(false);
                deviceIdLabel.setText(name);
            } else {
                deviceSettings.setHidden(true);
                deviceIdLabel.setText((String.format("%s (%s)", name, context.getString(R.string.settings_devices_devicedeactivated))));
            }
        });

        return rowView;
    }
}
