/*
 * Finds the required text view by id in the given root, which is the decor view by default, and
 * assigns it to the activity's text field. unbind clears the field and the stored target; calling
 * it twice throws IllegalStateException.
 */
package cz.rentalio.dogtrace.gps.settings.ui.debug;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.rentalio.dogtrace.gps.R;

public class SettingsDebugTextActivity_ViewBinding implements Unbinder {
  private SettingsDebugTextActivity target;

  public SettingsDebugTextActivity_ViewBinding(SettingsDebugTextActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SettingsDebugTextActivity_ViewBinding(SettingsDebugTextActivity target, View source) {
    this.target = target;

    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
  }

  @Override
  public void unbind() {
    SettingsDebugTextActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.text = null;
  }
}
