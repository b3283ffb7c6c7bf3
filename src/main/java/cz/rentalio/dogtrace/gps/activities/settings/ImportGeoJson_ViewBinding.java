/*
 * Attaches the ImportGeoJson screen's views to its fields and routes its cancel and ok buttons to
 * onCancelClicked and onOkClicked, while unbind later reverses all of it. The one-argument
 * constructor searches the window's decor view, and the two-argument one searches any given root.
 * Each lookup uses ButterKnife's required-view helpers, so a missing or wrongly typed view fails
 * at bind time with an error that names the field.
 */
package cz.rentalio.dogtrace.gps.activities.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.rentalio.dogtrace.gps.R;

public class ImportGeoJson_ViewBinding implements Unbinder {
  private ImportGeoJson target;

  /**
   * The button views are held here apart from the target's fields so that unbind can still remove
   * their click listeners after those fields are nulled.
   */
  private View cancelView;

  private View okView;

  @UiThread
  public ImportGeoJson_ViewBinding(ImportGeoJson target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ImportGeoJson_ViewBinding(final ImportGeoJson target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.nameEdit = Utils.findRequiredViewAsType(source, R.id.name_edit, "field 'nameEdit'", EditText.class);
    target.startText = Utils.findRequiredViewAsType(source, R.id.start_text, "field 'startText'", TextView.class);
    target.endText = Utils.findRequiredViewAsType(source, R.id.end_text, "field 'endText'", TextView.class);
    target.durationText = Utils.findRequiredViewAsType(source, R.id.duration_text, "field 'durationText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.cancel, "field 'cancel' and method 'onCancelClicked'");
    target.cancel = Utils.castView(view, R.id.cancel, "field 'cancel'", Button.class);
    cancelView = view;
    // The debouncing listener drops rapid repeat taps, so one gesture does not run onCancelClicked
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.ok, "field 'ok' and method 'onOkClicked'");
    target.ok = Utils.castView(view, R.id.ok, "field 'ok'", Button.class);
    okView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOkClicked();
      }
    });
    target.parentView = Utils.findRequiredViewAsType(source, R.id.parent_view, "field 'parentView'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ImportGeoJson target = this.target;
    // Clearing target before the views makes this null check the guard, so a second unbind throws
    // instead of touching views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.nameEdit = null;
    target.startText = null;
    target.endText = null;
    target.durationText = null;
    target.cancel = null;
    target.ok = null;
    target.parentView = null;

    // Listeners are detached after the fields are cleared, using the views kept in cancelView and
    // okView.
    cancelView.setOnClickListener(null);
    cancelView = null;
    okView.setOnClickListener(null);
    okView = null;
  }
}
