/*
 * List adapter showing one row per device slot, with slot id, name, type icon and color tint. Each
 * row lets the user hide or show the slot, or open the edit dialog. Hidden slots are stored as
 * slot-id strings in a set under "IDs" in the "hidden_animals" preferences, and a checked box
 * means visible. Rows come from the adapter's own devices list. setNewData and
 * notifyDataSetChanged keep the empty-state view in step with that list.
 */
package cz.rentalio.dogtrace.gps.device_manager.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.activities.settings.EditAnimalsActivity;
import cz.rentalio.dogtrace.gps.device_manager.models.ActualDevice;
import cz.rentalio.dogtrace.gps.utils.DisplayMetrics;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class EditAnimalAdapter extends ArrayAdapter<ActualDevice> {

    private final EditAnimalsActivity activity;
    private final View emptyText;
    private Context context;
    private ArrayList<ActualDevice> devices;

    public EditAnimalAdapter(Context context, ArrayList<ActualDevice> devices, EditAnimalsActivity _activity, View emptyText) {
        // The resource id -1 is never used, since getView inflates its own row layout.
        super(context ,-1);
        this.context = context;
        this.devices = devices;
        activity = _activity;
        this.emptyText = emptyText;
    }

    /**
     * Swaps the list and updates the empty view but doesn't redraw rows; call notifyDataSetChanged
     * after it.
     */
    public void setNewData(ArrayList<ActualDevice> devices) {
        this.devices = devices;
        emptyText.setVisibility(this.devices.isEmpty()?View.VISIBLE:View.GONE);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        emptyText.setVisibility(this.devices.isEmpty()?View.VISIBLE:View.GONE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflates a fresh row on every call; convertView is not reused.
        View layout = inflater.inflate(R.layout.item_device_edit, parent, false);
        // get views
        final ActualDevice device = devices.get(position);
        TextView id = (TextView) layout.findViewById(R.id.IDanimal);
        TextView name = (TextView) layout.findViewById(R.id.animal_edit_name);
        id.setText(String.valueOf(device.getId()));
        final String startName = device.getName();
        final ImageView editIcon = (ImageView) layout.findViewById(R.id.edit_icon);
        if (Build.VERSION.SDK_INT >= 21) {
            editIcon.setBackground(context.getResources().getDrawable(R.drawable.ic_device_edit_gray));
            editIcon.setAdjustViewBounds(true);
        }
        final CheckBox switchItem = (CheckBox) layout.findViewById(R.id.animal_switch);


        // The hidden set holds slot ids as strings; hiding slot 3, for example, stores "3".
        final SharedPreferences editor = context.getSharedPreferences("hidden_animals", 0);
        boolean newState = editor.getStringSet("IDs", new HashSet<>()).contains(String.valueOf(device.getId()));
        // Checked means visible. A hidden slot also shows the deactivated label after its name.
        switchItem.setChecked(!newState);
        if (newState) {
            name.setText(String.format("%s (%s)", startName, context.getString(R.string.settings_devices_devicedeactivated)));
        }
        else
            name.setText(startName);

        // Rows for empty slots open no dialog.
        layout.findViewById(R.id.single_line).setOnClickListener(v->{
            if (!device.getType().equals("empty"))
                activity.showDialog(device);
        });

        final int emptyColor = Color.parseColor("#d6d6d6");
        final int color = device.getColor();
        ViewCompat.setBackgroundTintList(layout.findViewById(R.id.id_background), ColorStateList.valueOf(color));
        // Empty slots get gray id text and a gray tint that replaces the color set above. Their
        // edit icon and checkbox are hidden.
        if (device.getType().equals("empty")) {
            id.setTextColor(context.getResources().getColor(R.color.icon_gray));
            editIcon.setVisibility(View.GONE);
            switchItem.setVisibility(View.GONE);
            ViewCompat.setBackgroundTintList(layout.findViewById(R.id.id_background), ColorStateList.valueOf(emptyColor));
        }

        final ImageView animalIcon = (ImageView) layout.findViewById(R.id.animal_icon);
        Drawable icon;
        switch (device.getType()) {
            case "dog":
                icon = ContextCompat.getDrawable(context, R.drawable.ic_dog_stopped);
                break;
            case "bird":
                icon = ContextCompat.getDrawable(context, R.drawable.ic_bird);
                break;
            case "waypoint":
                icon = ContextCompat.getDrawable(context, R.drawable.ic_place);
                break;
            case "hunter":
                icon = ContextCompat.getDrawable(context, R.drawable.ic_person);
                break;
            default:
                icon = ContextCompat.getDrawable(context, R.drawable.ic_empty);
        }
        animalIcon.setImageDrawable(icon);
        // Waypoint and hunter icons get 2 dp padding on each side; other types get none.
        int padding = (device.getType().equals("waypoint") || device.getType().equals("hunter"))?(int) DisplayMetrics.getDpValue(2):0;
        animalIcon.setPadding(padding, padding, padding, padding);

        switchItem.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                //unhide
                Set<String> hiddenAnimalsIds = new HashSet<>(editor.getStringSet("IDs", new HashSet<>()));
                hiddenAnimalsIds.remove(String.valueOf(device.getId()));
                SharedPreferences.Editor prefEidtor = editor.edit();
                prefEidtor.clear();
                prefEidtor.putStringSet("IDs", hiddenAnimalsIds);
                prefEidtor.apply();
                // Unhiding shows the device's current name. Hiding uses startName, captured when
                // the row was built.
                name.setText(device.getName());

            } else {
                //hide
                Set<String> hiddenAnimalsIds = new HashSet<>(editor.getStringSet("IDs", new HashSet<>()));
                hiddenAnimalsIds.add(String.valueOf(device.getId()));
                SharedPreferences.Editor prefEidtor = editor.edit();
                prefEidtor.clear();
                prefEidtor.putStringSet("IDs", hiddenAnimalsIds);
                prefEidtor.apply();
                name.setText(String.format("%s (%s)", startName, context.getString(R.string.settings_devices_devicedeactivated)));
            }
        });

        return layout;
    }
}
