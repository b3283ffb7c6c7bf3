/*
 * Shows a modal form to create or edit a waypoint: name, latitude, longitude, a preset or custom
 * color, and an icon chosen from the waypoint type icons. The color, icon and name listeners write
 * into the held WaypointSettings as the user picks. The OK handler parses the coordinates, adds
 * the waypoint to the settings list when creating, and saves. Callers use the static show method
 * and can read isCanceled from their dismiss listener to tell a confirmed form from a closed one.
 */
package cz.rentalio.dogtrace.gps.map.waypoints.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.textfield.TextInputEditText;
import com.pes.androidmaterialcolorpickerdialog.ColorPicker;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.bluetooth.device_manager.ui.EditDeviceActivity;
import cz.rentalio.dogtrace.gps.mainui.utils.GridSelectAdapter;
import cz.rentalio.dogtrace.gps.mainui.utils.Utils;
import cz.rentalio.dogtrace.gps.map.MapController;
import cz.rentalio.dogtrace.gps.map.waypoints.WaypointType;
import cz.rentalio.dogtrace.gps.map.waypoints.ui.adapters.ColorSelectAdapter;
import cz.rentalio.dogtrace.gps.map.waypoints.ui.adapters.IconSelectAdapter;
import cz.rentalio.dogtrace.gps.settings.Settings;
import cz.rentalio.dogtrace.gps.settings.model.WaypointSettings;

import java.util.ArrayList;
import java.util.Locale;

import javax.annotation.Nullable;

public class WaypointEditDialog extends Dialog {
  @BindView(R.id.name) TextInputEditText name;
  @BindView(R.id.lat) TextInputEditText lat;
  @BindView(R.id.lng) TextInputEditText lng;
  @BindView(R.id.ok) Button okButton;
  @BindView(R.id.delete) ImageButton deleteButton;
  @BindView(R.id.icon_select) RecyclerView iconSelect;
  @BindView(R.id.color_select) RecyclerView colorSelect;
  /**
   * Starts true; only an OK press whose coordinates parse clears it.
   */
  private boolean canceled = true;
  /**
   * Replaced by the caller's waypoint when one is given; otherwise this fresh object is what OK
   * adds to the list.
   */
  private WaypointSettings waypoint = new WaypointSettings();
  /**
   * True changes a waypoint object passed in by the caller; false creates a new one, which decides
   * whether OK adds it and whether delete is shown.
   */
  private final boolean edit;

  public static void show(Context context,
                          @Nullable WaypointSettings waypoint,
                          boolean edit,
                          DialogInterface.OnDismissListener onDismissListener) {
    WaypointEditDialog editDialog = new WaypointEditDialog(context, waypoint, edit);
    editDialog.setOnDismissListener(onDismissListener);
    editDialog.show();
  }

  /**
   * Views are bound before any field is used, since everything below needs them; the context must
   * be an Activity because the color picker is built with a cast to it.
   */
  private WaypointEditDialog(Context context,
                             @Nullable WaypointSettings waypoint,
                             boolean edit) {
    super(context);
    setContentView(R.layout.dialog_edit_waypoint);
    ButterKnife.bind(this);

    this.edit = edit;

    if (waypoint != null) {
      this.waypoint = waypoint;
    }

    // text fields; formatted with a dot separator so they parse back with Double.parseDouble
    name.setText(this.waypoint.getName());
    lat.setText(String.format(Locale.ENGLISH, "%.6f", this.waypoint.getLatLng().latitude));
    lng.setText(String.format(Locale.ENGLISH, "%.6f", this.waypoint.getLatLng().longitude));

    // color picker
    ColorPicker picker = new ColorPicker((Activity) context,
                                         Color.red(this.waypoint.getColor()),
                                         Color.green(this.waypoint.getColor()),
                                         Color.blue(this.waypoint.getColor()));

    // An accepted color is stored and closes the picker; a rejected one shows a warning and leaves
    // the picker open for another try.
    picker.setCallback(color -> {
      if (EditDeviceActivity.ColorValidatior.isValidColor(color)) {
        this.waypoint.setColor(color);
        picker.dismiss();
      } else {
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setTitle(R.string.settings_devices_tolightcolor);
        b.setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss());
        b.show();
      }
    });

    // Preset colors come from a resource array; Color.parseColor throws on any entry it cannot
    // read.
    ArrayList<Integer> colors = new ArrayList<>();
    String[] colorsData = context.getResources().getStringArray(R.array.colors);
    for (String colorStr : colorsData) {
      colors.add(Color.parseColor(colorStr));
    }
    colors.add(0);  // for select another color

    okButton.setText(context.getString(edit ? R.string.waypoint_edit : R.string.waypoint_create));

    ColorSelectAdapter colorSelectAdapter = new ColorSelectAdapter(colorSelect, context, colors);
    colorSelectAdapter.setListener((GridSelectAdapter.SelectionListener<Integer>) color -> {
      // Zero is the sentinel last item, so it opens the custom picker instead of being stored as a
      // color.
      if (color == 0) {
        picker.show();
      } else {
        this.waypoint.setColor(color);
      }
    });
    colorSelect.setAdapter(colorSelectAdapter);

    Utils.UI.addTextChangeListener(name, text -> this.waypoint.setName(text));

    // icon select
    ArrayList<Integer> icons = WaypointType.icons();

    IconSelectAdapter iconSelectAdapter = new IconSelectAdapter(iconSelect, context, icons);
    // After the icon is set, the name field is refilled from the waypoint, so it shows whatever
    // name the waypoint reports after the icon change.
    iconSelectAdapter.setListener((GridSelectAdapter.SelectionListener<Integer>) icon -> {
      this.waypoint.setIcon(icon);
      name.setText(this.waypoint.getName());
    });

    // indexOf gives -1 when the waypoint's icon is not one of the type icons.
    iconSelectAdapter.setSelected(icons.indexOf(this.waypoint.getIcon()));

    iconSelect.getRecycledViewPool().setMaxRecycledViews(0, 0); // disable view recycling for icon items
    iconSelect.setAdapter(iconSelectAdapter);

    if (edit) {
      deleteButton.setVisibility(View.VISIBLE);
    } else {
      deleteButton.setVisibility(View.GONE);
    }
  }

  public boolean isCanceled() {
    return this.canceled;
  }

  @OnClick(R.id.cancel)
  public void onCancelClicked() {
    dismiss();
  }

  @OnClick(R.id.ok)
  public void onRenameClicked() {
    try {
      // Unparsable lat/lng text leaves the previous LatLng, marks the field and keeps the dialog
      // open without saving.
      this.waypoint.setLatLng(new LatLng(Double.parseDouble(String.valueOf(this.lat.getText())),
                                         Double.parseDouble(String.valueOf(this.lng.getText()))));
    } catch (Exception ignored) {
      ignored.printStackTrace();
      this.lat.setError("Invalid coordinates");
      return;
    }
    // Cleared only once the coordinates parse, so the dialog counts as confirmed.
    this.canceled = false;

    // Takes the field text again, so the saved name matches exactly what is shown.
    this.waypoint.setName(this.name.getText().toString());
    // When editing, the caller's object was changed in place, so only a new waypoint is appended
    // before saving.
    if (!edit) {
      Settings.get().getWaypoints().add(this.waypoint);
    }
    Settings.save(getContext());
    dismiss();
  }

  @OnClick(R.id.delete)
  public void onDeleteClicked() {
    // Removes by equals from the settings list and saves, then asks the map to redraw its
    // waypoints.
    Settings.get().getWaypoints().remove(this.waypoint);
    Settings.save(getContext());
    dismiss();

    // Without a controller instance there is no map to refresh; the saved settings still hold the
    // removal.
    MapController mc = MapController.Companion.getInstance();
    if (mc != null) {
      mc.getWaypointsUpdater().reload(true);
    }
  }
}
