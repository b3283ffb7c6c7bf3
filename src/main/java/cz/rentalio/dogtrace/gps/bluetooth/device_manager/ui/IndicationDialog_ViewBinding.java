/*
 * Connects IndicationDialog's three checkboxes and its cancel and OK buttons to views in the
 * dialog's decor view or in a given root view. Required lookups throw if a view is missing or has
 * the wrong type. Cancel calls onCancelClicked and OK calls onRenameClicked. unbind nulls the
 * fields, detaches both click listeners and refuses to run twice.
 */
package cz.rentalio.dogtrace.gps.bluetooth.device_manager.ui;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.settings.views.SettingsCheckbox;

public class IndicationDialog_ViewBinding implements Unbinder {
  private IndicationDialog target;

  /**
   * The button views are kept only so unbind can remove their listeners.
   */
  private View cancelButton;

  private View okButton;

  @UiThread
  public IndicationDialog_ViewBinding(IndicationDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public IndicationDialog_ViewBinding(final IndicationDialog target, View source) {
    this.target = target;

    View view;
    target.vibrate = Utils.findRequiredViewAsType(source, R.id.vibrate, "field 'vibrate'", SettingsCheckbox.class);
    target.sound = Utils.findRequiredViewAsType(source, R.id.sound, "field 'sound'", SettingsCheckbox.class);
    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", SettingsCheckbox.class);
    view = Utils.findRequiredView(source, R.id.cancel, "method 'onCancelClicked'");
    cancelButton = view;
    // DebouncingOnClickListener ignores a click that arrives before the previous one has been
    // handled, so a quick double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.ok, "method 'onRenameClicked'");
    okButton = view;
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
    IndicationDialog target = this.target;
    // A second unbind throws rather than being ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vibrate = null;
    target.sound = null;
    target.text = null;

    // Detaching the listeners drops their references to the dialog along with the view references.
    cancelButton.setOnClickListener(null);
    cancelButton = null;
    okButton.setOnClickListener(null);
    okButton = null;
  }
}
