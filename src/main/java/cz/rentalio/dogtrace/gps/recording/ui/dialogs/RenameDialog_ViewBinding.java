/*
 * Wires a RenameDialog to its views: the constructor looks up the edit text and the cancel and
 * rename buttons, stores the text field on the dialog and routes each button's clicks to
 * onCancelClicked or onRenameClicked. unbind undoes this and may run only once per binding.
 */
package cz.rentalio.dogtrace.gps.recording.ui.dialogs;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.rentalio.dogtrace.gps.R;

public class RenameDialog_ViewBinding implements Unbinder {
  private RenameDialog target;

  /**
   * The cancel button is held so unbind can detach its listener.
   */
  private View view2131296344;

  /**
   * The rename button is held for the same reason.
   */
  private View view2131296619;

  @UiThread
  public RenameDialog_ViewBinding(RenameDialog target) {
    // Searches the whole decor view of the dialog's window for the ids.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RenameDialog_ViewBinding(final RenameDialog target, View source) {
    // findRequired* throws if an id is missing from the layout. Bind only after the content view
    // is set.
    this.target = target;

    target.editText = Utils.findRequiredViewAsType(source, R.id.edit_text, "field 'editText'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.cancel, "method 'onCancelClicked'");
    view2131296344 = view;
    // The debouncing listener drops a second click that arrives in quick succession, so dismiss
    // cannot run twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.rename, "method 'onRenameClicked'");
    view2131296619 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRenameClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RenameDialog target = this.target;
    // The first call nulls target, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editText = null;

    // Removing the listeners drops their references to the dialog, so later clicks do nothing.
    view2131296344.setOnClickListener(null);
    view2131296344 = null;
    view2131296619.setOnClickListener(null);
    view2131296619 = null;
  }
}
