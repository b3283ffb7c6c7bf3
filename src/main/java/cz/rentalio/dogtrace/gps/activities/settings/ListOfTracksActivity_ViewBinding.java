/*
 * Binds ListOfTracksActivity's list, toolbar and empty-state text to its fields and sends taps on
 * the import button to onViewClicked. The import button is not stored on the activity; only
 * importButtonView keeps it, so that unbind can detach its listener after the fields are cleared.
 * Lookups use ButterKnife's required-view helpers, which fail at bind time if a view is missing or
 * has the wrong type.
 */
package cz.rentalio.dogtrace.gps.activities.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.rentalio.dogtrace.gps.R;

public class ListOfTracksActivity_ViewBinding implements Unbinder {
  private ListOfTracksActivity target;

  private View importButtonView;

  @UiThread
  public ListOfTracksActivity_ViewBinding(ListOfTracksActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ListOfTracksActivity_ViewBinding(final ListOfTracksActivity target, View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.noTracksError = Utils.findRequiredViewAsType(source, R.id.no_tracks_error, "field 'noTracksError'", TextView.class);
    view = Utils.findRequiredView(source, R.id.import_button, "method 'onViewClicked'");
    importButtonView = view;
    // Debouncing drops rapid repeat taps, so one tap opens a single picker.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ListOfTracksActivity target = this.target;
    // A second unbind throws here, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.toolbar = null;
    target.noTracksError = null;

    importButtonView.setOnClickListener(null);
    importButtonView = null;
  }
}
