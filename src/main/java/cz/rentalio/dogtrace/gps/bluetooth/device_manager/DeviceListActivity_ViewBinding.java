/*
 * A ButterKnife view binder that fills each @BindView field of DeviceListActivity. The
 * one-argument constructor uses the window's decor view as the lookup root. The two-argument
 * constructor finds each view by id under the given source, and findRequiredViewAsType throws when
 * a view is missing or has the wrong type. unbind nulls the same fields and may run once per
 * binder.
 */
package cz.rentalio.dogtrace.gps.bluetooth.device_manager;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.mainui.views.SnackbarContentView;

public class DeviceListActivity_ViewBinding implements Unbinder {
  private DeviceListActivity target;

  public DeviceListActivity_ViewBinding(DeviceListActivity target) {
    // The decor view is the window's root, so lookups cover the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  public DeviceListActivity_ViewBinding(DeviceListActivity target, View source) {
    this.target = target;

    // The quoted field name is used in the exception message when the view is missing or of
    // another type.
    target.animalId = Utils.findRequiredViewAsType(source, R.id.animal_id, "field 'animalId'", TextView.class);
    target.animalIcon = Utils.findRequiredViewAsType(source, R.id.animal_icon, "field 'animalIcon'", ImageView.class);
    target.animalEditName = Utils.findRequiredViewAsType(source, R.id.animal_edit_name, "field 'animalEditName'", TextView.class);
    target.updateText = Utils.findRequiredViewAsType(source, R.id.update_text, "field 'updateText'", TextView.class);
    target.animalSwitch = Utils.findRequiredViewAsType(source, R.id.animal_switch, "field 'animalSwitch'", CheckBox.class);
    target.singleLine = Utils.findRequiredViewAsType(source, R.id.single_line, "field 'singleLine'", LinearLayout.class);
    target.animalColor = Utils.findRequiredViewAsType(source, R.id.id_background, "field 'animalColor'", LinearLayout.class);
    target.snackbarContent = Utils.findRequiredViewAsType(source, R.id.snackbar_content, "field 'snackbarContent'", SnackbarContentView.class);
  }

  @Override
  public void unbind() {
    DeviceListActivity target = this.target;
    // A second unbind call fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so any repeat call hits the guard above.
    this.target = null;

    target.animalId = null;
    target.animalIcon = null;
    target.animalEditName = null;
    target.updateText = null;
    target.animalSwitch = null;
    target.singleLine = null;
    target.animalColor = null;
    target.snackbarContent = null;
  }
}
