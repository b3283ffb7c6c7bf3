/*
 * Connects CreateFenceDialog's fields and button handlers to views in its layout, and undoes that
 * in unbind. The one-argument constructor searches the dialog window's decor view, so the content
 * view must already be set. Each required view that is missing makes the lookup throw.
 */
package cz.rentalio.dogtrace.gps.alerts.geofence.ui.dialogs;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;

import cz.rentalio.dogtrace.gps.R;

public class CreateFenceDialog_ViewBinding implements Unbinder {
  private CreateFenceDialog target;

  /**
   * Held so unbind can remove the click listener it installed.
   */
  private View view2131296416;

  private View view2131296877;

  public CreateFenceDialog_ViewBinding(CreateFenceDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  public CreateFenceDialog_ViewBinding(final CreateFenceDialog target, View source) {
    this.target = target;

    View view;
    target.editText = Utils.findRequiredViewAsType(source, R.id.edit_text, "field 'editText'", EditText.class);
    target.editTextLayout = Utils.findRequiredViewAsType(source, R.id.edit_text_layout, "field 'editTextLayout'", TextInputLayout.class);
    target.checkbox = Utils.findRequiredViewAsType(source, R.id.activate_checkbox, "field 'checkbox'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.cancel, "method 'onCancelClicked'");
    view2131296416 = view;
    // The debouncing listener ignores rapid repeat clicks, so a quick double tap calls the handler
    // once.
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
    CreateFenceDialog target = this.target;
    // A second unbind throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editText = null;
    target.editTextLayout = null;
    target.checkbox = null;

    view2131296416.setOnClickListener(null);
    view2131296416 = null;
    view2131296877.setOnClickListener(null);
    view2131296877 = null;
  }
}
