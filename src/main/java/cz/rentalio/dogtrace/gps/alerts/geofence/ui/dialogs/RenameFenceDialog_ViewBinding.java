/*
 * Binds RenameFenceDialog's text field and routes its cancel and rename buttons to the matching
 * handlers; unbind reverses this. ButterKnife.bind in the dialog's constructor creates this object
 * after setContentView, and the lookups throw if the layout lacks any of the three views.
 */
package cz.rentalio.dogtrace.gps.alerts.geofence.ui.dialogs;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.rentalio.dogtrace.gps.R;

public class RenameFenceDialog_ViewBinding implements Unbinder {
  private RenameFenceDialog target;

  /**
   * Stored so unbind can detach the listener.
   */
  private View view2131296416;

  private View view2131296877;

  public RenameFenceDialog_ViewBinding(RenameFenceDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  public RenameFenceDialog_ViewBinding(final RenameFenceDialog target, View source) {
    this.target = target;

    View view;
    target.editText = Utils.findRequiredViewAsType(source, R.id.edit_text, "field 'editText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.cancel, "method 'onCancelClicked'");
    view2131296416 = view;
    // Debounced, so a quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.rename, "method 'onRenameClicked'");
    view2131296877 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRenameClicked();
      }
    });
  }

  @Override
  public void unbind() {
    RenameFenceDialog target = this.target;
    // Calling unbind twice throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editText = null;

    view2131296416.setOnClickListener(null);
    view2131296416 = null;
    view2131296877.setOnClickListener(null);
    view2131296877 = null;
  }
}
