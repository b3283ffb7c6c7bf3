/*
 * Assigns LogDialog's three view fields from views found by id under a root view, and clears them
 * on unbind. The one-argument constructor uses the dialog window's decor view as that root.
 */
package cz.rentalio.dogtrace.gps.debug;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.rentalio.dogtrace.gps.R;

public class LogDialog_ViewBinding implements Unbinder {
  private LogDialog target;

  @UiThread
  public LogDialog_ViewBinding(LogDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LogDialog_ViewBinding(LogDialog target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is missing or the view has another type. The quoted
    // text names the field in that failure.
    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
    target.methodTracing = Utils.findRequiredViewAsType(source, R.id.method_tracing, "field 'methodTracing'", Switch.class);
    target.methodTracingEdit = Utils.findRequiredViewAsType(source, R.id.method_tracing_edit, "field 'methodTracingEdit'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LogDialog target = this.target;
    // The first unbind nulls target, so a second call throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.text = null;
    target.methodTracing = null;
    target.methodTracingEdit = null;
  }
}
