/*
 * Connects a `StopRecordDialog` to its layout by assigning its annotated view fields and routing
 * clicks on the cancel, delete and save buttons to `onViewClicked`. The three button views are
 * also kept here so that `unbind` can detach their listeners later. Each click goes through a
 * `DebouncingOnClickListener`, which suppresses rapid repeated clicks. `unbind` clears the
 * dialog's fields and listeners and can run only once per binding.
 */
package cz.rentalio.dogtrace.gps.recorder.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.rentalio.dogtrace.gps.R;

public class StopRecordDialog_ViewBinding implements Unbinder {
  private StopRecordDialog target;

  private View view2131296346;

  private View view2131296394;

  private View view2131296627;

  @UiThread
  public StopRecordDialog_ViewBinding(StopRecordDialog target) {
    // Uses the window's decor view as the lookup root, so the dialog's content must already be set
    // when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StopRecordDialog_ViewBinding(final StopRecordDialog target, View source) {
    this.target = target;

    // The required-view lookups fail if a view with that id is absent from the layout or has a
    // different type.
    target.nameEdit = Utils.findRequiredViewAsType(source, R.id.name_edit, "field 'nameEdit'", EditText.class);
    target.startText = Utils.findRequiredViewAsType(source, R.id.start_text, "field 'startText'", TextView.class);
    target.endText = Utils.findRequiredViewAsType(source, R.id.end_text, "field 'endText'", TextView.class);
    target.durationText = Utils.findRequiredViewAsType(source, R.id.duration_text, "field 'durationText'", TextView.class);
    View view;
    // Each button is first found as a plain `View`, then cast into the dialog's field. That `View`
    // is kept in a field (`view2131296346` here) so `unbind` can remove its listener.
    view = Utils.findRequiredView(source, R.id.cancel_button, "field 'cancelButton' and method 'onViewClicked'");
    target.cancelButton = Utils.castView(view, R.id.cancel_button, "field 'cancelButton'", Button.class);
    view2131296346 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.delete_button, "field 'deleteButton' and method 'onViewClicked'");
    target.deleteButton = Utils.castView(view, R.id.delete_button, "field 'deleteButton'", Button.class);
    view2131296394 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.save_button, "field 'saveButton' and method 'onViewClicked'");
    target.saveButton = Utils.castView(view, R.id.save_button, "field 'saveButton'", Button.class);
    view2131296627 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    StopRecordDialog target = this.target;
    // A second `unbind` throws, because `target` is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameEdit = null;
    target.startText = null;
    target.endText = null;
    target.durationText = null;
    target.cancelButton = null;
    target.deleteButton = null;
    target.saveButton = null;

    // Listeners are removed before the view references are dropped, so the buttons no longer hold
    // the anonymous listeners, which capture the dialog.
    view2131296346.setOnClickListener(null);
    view2131296346 = null;
    view2131296394.setOnClickListener(null);
    view2131296394 = null;
    view2131296627.setOnClickListener(null);
    view2131296627 = null;
  }
}
