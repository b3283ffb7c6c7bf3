/*
 * Connects WaypointEditDialog's annotated fields to views in the dialog's window and routes clicks
 * on the OK, delete and cancel views to its handler methods. Each lookup is required, so a missing
 * or wrongly typed view fails at bind time. unbind undoes this once: it clears the fields and
 * click listeners and refuses a second call.
 */
package cz.rentalio.dogtrace.gps.map.waypoints.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;

import cz.rentalio.dogtrace.gps.R;

public class WaypointEditDialog_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; null afterwards marks the bindings as gone.
   */
  private WaypointEditDialog target;

  /**
   * Held only so unbind can detach the click listener from the cancel view.
   */
  private View view2131296416;

  /**
   * Held so unbind can detach the delete view's click listener.
   */
  private View view2131296514;

  /**
   * Held so unbind can detach the OK view's click listener.
   */
  private View view2131296819;

  /**
   * Searches from the window's decor view, so the dialog's content view must already be set.
   */
  public WaypointEditDialog_ViewBinding(WaypointEditDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  public WaypointEditDialog_ViewBinding(final WaypointEditDialog target, View source) {
    this.target = target;

    View view;
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextInputEditText.class);
    target.lat = Utils.findRequiredViewAsType(source, R.id.lat, "field 'lat'", TextInputEditText.class);
    target.lng = Utils.findRequiredViewAsType(source, R.id.lng, "field 'lng'", TextInputEditText.class);
    view = Utils.findRequiredView(source, R.id.ok, "field 'okButton' and method 'onRenameClicked'");
    target.okButton = Utils.castView(view, R.id.ok, "field 'okButton'", Button.class);
    view2131296819 = view;
    // The debouncing listener ignores further taps until the current one is handled, which keeps a
    // quick double tap from running OK twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRenameClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.delete, "field 'deleteButton' and method 'onDeleteClicked'");
    target.deleteButton = Utils.castView(view, R.id.delete, "field 'deleteButton'", ImageButton.class);
    view2131296514 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteClicked();
      }
    });
    target.iconSelect = Utils.findRequiredViewAsType(source, R.id.icon_select, "field 'iconSelect'", RecyclerView.class);
    target.colorSelect = Utils.findRequiredViewAsType(source, R.id.color_select, "field 'colorSelect'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.cancel, "method 'onCancelClicked'");
    view2131296416 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClicked();
      }
    });
  }

  @Override
  public void unbind() {
    WaypointEditDialog target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    this.target = null;

    target.name = null;
    target.lat = null;
    target.lng = null;
    target.okButton = null;
    target.deleteButton = null;
    target.iconSelect = null;
    target.colorSelect = null;

    // Listeners are removed through the held views because the cancel view has no field on the
    // target.
    view2131296819.setOnClickListener(null);
    view2131296819 = null;
    view2131296514.setOnClickListener(null);
    view2131296514 = null;
    view2131296416.setOnClickListener(null);
    view2131296416 = null;
  }
}
