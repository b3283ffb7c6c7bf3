/*
 * Binds the four views of a geofence list row to the fields of GeofencesAdapter.ViewHolder by id,
 * and clears them again on unbind. Each lookup throws if the row layout lacks the id or holds a
 * view of a different type.
 */
package cz.rentalio.dogtrace.gps.alerts.geofence.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.rentalio.dogtrace.gps.R;

public class GeofencesAdapter$ViewHolder_ViewBinding implements Unbinder {
  private GeofencesAdapter.ViewHolder target;

  public GeofencesAdapter$ViewHolder_ViewBinding(GeofencesAdapter.ViewHolder target, View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.radio = Utils.findRequiredViewAsType(source, R.id.radio, "field 'radio'", RadioButton.class);
    target.moreButton = Utils.findRequiredViewAsType(source, R.id.more_button, "field 'moreButton'", ImageButton.class);
    target.itemLayout = Utils.findRequiredViewAsType(source, R.id.item_layout, "field 'itemLayout'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    GeofencesAdapter.ViewHolder target = this.target;
    // Unbinding twice throws, because target is nulled the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.radio = null;
    target.moreButton = null;
    target.itemLayout = null;
  }
}
