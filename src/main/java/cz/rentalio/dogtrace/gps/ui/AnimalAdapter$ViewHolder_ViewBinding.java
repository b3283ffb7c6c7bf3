/*
 * Connects each view of an animal list row to its field in AnimalAdapter.ViewHolder, and later
 * disconnects them. The constructor looks up every view by id in the row's root view and casts it
 * to the field's widget type. Utils.findRequiredViewAsType throws if an id is missing from the
 * layout or a view has another type, so the ids here and the layout must stay in step. unbind()
 * sets the same sixteen fields to null.
 */
package cz.rentalio.dogtrace.gps.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.rentalio.dogtrace.gps.R;

public class AnimalAdapter$ViewHolder_ViewBinding implements Unbinder {
  private AnimalAdapter.ViewHolder target;

  @UiThread
  public AnimalAdapter$ViewHolder_ViewBinding(AnimalAdapter.ViewHolder target, View source) {
    this.target = target;

    // The id IDanimal has a different style from the others but must match the layout resource
    // exactly; the quoted field description only feeds the exception message when the lookup
    // fails.
    target.animalIdText = Utils.findRequiredViewAsType(source, R.id.IDanimal, "field 'animalIdText'", TextView.class);
    target.animalIcon = Utils.findRequiredViewAsType(source, R.id.animal_icon, "field 'animalIcon'", ImageView.class);
    target.idBackground = Utils.findRequiredViewAsType(source, R.id.id_background, "field 'idBackground'", LinearLayout.class);
    target.nameText = Utils.findRequiredViewAsType(source, R.id.name_text, "field 'nameText'", TextView.class);
    target.distanceText = Utils.findRequiredViewAsType(source, R.id.distance, "field 'distanceText'", TextView.class);
    target.distanceUnitText = Utils.findRequiredViewAsType(source, R.id.distance_unit, "field 'distanceUnitText'", TextView.class);
    target.speedText = Utils.findRequiredViewAsType(source, R.id.speed_text, "field 'speedText'", TextView.class);
    target.speedUnitText = Utils.findRequiredViewAsType(source, R.id.speed_unit_text, "field 'speedUnitText'", TextView.class);
    target.batteryImage = Utils.findRequiredViewAsType(source, R.id.battery_image, "field 'batteryImage'", ImageView.class);
    target.rfsignalImage = Utils.findRequiredViewAsType(source, R.id.rfsignal_image, "field 'rfsignalImage'", ImageView.class);
    target.barkImage = Utils.findRequiredViewAsType(source, R.id.bark_image, "field 'barkImage'", ImageView.class);
    target.gpsImage = Utils.findRequiredViewAsType(source, R.id.gps_image, "field 'gpsImage'", ImageView.class);
    target.checkbox = Utils.findRequiredViewAsType(source, R.id.show_on_compass, "field 'checkbox'", CheckBox.class);
    target.singleLine = Utils.findRequiredViewAsType(source, R.id.single_line, "field 'singleLine'", LinearLayout.class);
    target.simpleListItem = Utils.findRequiredViewAsType(source, R.id.simple_list_item, "field 'simpleListItem'", RelativeLayout.class);
    target.noRecordingWarning = Utils.findRequiredViewAsType(source, R.id.no_recording_warning, "field 'noRecordingWarning'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AnimalAdapter.ViewHolder target = this.target;
    // target is cleared before the fields, so a second unbind() fails here instead of repeating
    // the work on a released holder.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field bound in the constructor has a matching reset below; a view added there needs
    // one here too.
    target.animalIdText = null;
    target.animalIcon = null;
    target.idBackground = null;
    target.nameText = null;
    target.distanceText = null;
    target.distanceUnitText = null;
    target.speedText = null;
    target.speedUnitText = null;
    target.batteryImage = null;
    target.rfsignalImage = null;
    target.barkImage = null;
    target.gpsImage = null;
    target.checkbox = null;
    target.singleLine = null;
    target.simpleListItem = null;
    target.noRecordingWarning = null;
  }
}
