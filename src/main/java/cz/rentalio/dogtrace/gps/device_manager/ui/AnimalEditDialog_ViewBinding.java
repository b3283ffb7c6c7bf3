/*
 * Assigns the edit dialog's text field and palette and routes cancel, rename and custom-color
 * clicks to its handlers. Each clickable view is kept in a field so unbind can remove its
 * listener. unbind nulls all references and throws if called a second time.
 */
package cz.rentalio.dogtrace.gps.device_manager.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.thebluealliance.spectrum.SpectrumPalette;

import cz.rentalio.dogtrace.gps.R;

public class AnimalEditDialog_ViewBinding implements Unbinder {
  private AnimalEditDialog target;

  private View view2131296344;

  private View view2131296619;

  private View view2131296381;

  @UiThread
  public AnimalEditDialog_ViewBinding(AnimalEditDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AnimalEditDialog_ViewBinding(AnimalEditDialog target, View source) {
    this.target = target;

    View view;
    target.editText = Utils.findRequiredViewAsType(source, R.id.edit_text, "field 'editText'", EditText.class);
    target.pallete = Utils.findRequiredViewAsType(source, R.id.pallete, "field 'pallete'", SpectrumPalette.class);
    // findRequiredView fails if the id is absent; the quoted text names the handler in that
    // failure.
    view = Utils.findRequiredView(source, R.id.cancel, "method 'onCancelClicked'");
    view2131296344 = view;
    // ButterKnife's debouncing listener ignores a second click arriving in quick succession, so a
    // double tap calls the handler once.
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
    view = Utils.findRequiredView(source, R.id.custom_coolor, "method 'onViewClicked'");
    view2131296381 = view;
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
    AnimalEditDialog target = this.target;
    // The first unbind nulls target, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editText = null;
    target.pallete = null;

    // Detaching the listeners stops the views from holding references back to the dialog.
    view2131296344.setOnClickListener(null);
    view2131296344 = null;
    view2131296619.setOnClickListener(null);
    view2131296619 = null;
    view2131296381.setOnClickListener(null);
    view2131296381 = null;
  }
}
