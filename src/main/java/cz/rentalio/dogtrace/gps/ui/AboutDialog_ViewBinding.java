/*
 * Binds the about dialog's version TextView by looking it up by id in the dialog's window decor
 * view, and unbind() sets that field back to null. Because target is cleared on the first
 * unbind(), a second call throws IllegalStateException.
 */
package cz.rentalio.dogtrace.gps.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.rentalio.dogtrace.gps.R;

public class AboutDialog_ViewBinding implements Unbinder {
  private AboutDialog target;

  @UiThread
  public AboutDialog_ViewBinding(AboutDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AboutDialog_ViewBinding(AboutDialog target, View source) {
    this.target = target;

    target.versionText = Utils.findRequiredViewAsType(source, R.id.version_text, "field 'versionText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AboutDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.versionText = null;
  }
}
