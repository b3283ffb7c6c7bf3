/*
 * Connects GeofencesActivity's annotated fields and click handlers to views in its layout. The
 * constructors look up each view by id, assign it to the activity and install click listeners that
 * call onViewClicked and onAlertsClicked; unbind reverses all of this. The two button views are
 * kept in fields so that unbind can remove their listeners.
 */
package cz.rentalio.dogtrace.gps.alerts.geofence.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.rentalio.dogtrace.gps.R;

public class GeofencesActivity_ViewBinding implements Unbinder {
  private GeofencesActivity target;

  private View addButtonView;
  private View alertsView;

  public GeofencesActivity_ViewBinding(GeofencesActivity target) {
    // The one-argument form searches the activity window's whole decor view.
    this(target, target.getWindow().getDecorView());
  }

  public GeofencesActivity_ViewBinding(final GeofencesActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has the wrong type, and puts
    // the quoted field name in the message.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.moreButton = Utils.findRequiredViewAsType(source, R.id.more_button, "field 'moreButton'", ImageButton.class);
    target.itemLayout = Utils.findRequiredViewAsType(source, R.id.item_layout, "field 'itemLayout'", ViewGroup.class);
    target.radioButton = Utils.findRequiredViewAsType(source, R.id.radio, "field 'radioButton'", RadioButton.class);
    View view;
    addButtonView = view = Utils.findRequiredView(source, R.id.add_button, "method 'onViewClicked'");
    // DebouncingOnClickListener drops rapid repeated clicks before calling the handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    alertsView = view = Utils.findRequiredView(source, R.id.alerts, "method 'onAlertsClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAlertsClicked();
      }
    });
  }

  @Override
  public void unbind() {
    GeofencesActivity target = this.target;
    // target is cleared on the first unbind, so a second call throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.toolbar = null;
    target.moreButton = null;
    target.itemLayout = null;
    target.radioButton = null;

    // Removing the listeners detaches the anonymous listeners, which hold a reference to the
    // activity, from the views.
    addButtonView.setOnClickListener(null);
    addButtonView = null;
    alertsView.setOnClickListener(null);
    alertsView = null;
  }
}
