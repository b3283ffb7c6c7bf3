/*
 * Connects EditDeviceActivity's pager and tabs fields to the views with those ids, searching the
 * window's decor view unless another root view is given. findRequiredViewAsType throws if either
 * view is missing or has the wrong type. unbind clears both fields and may be called only once.
 */
package cz.rentalio.dogtrace.gps.bluetooth.device_manager.ui;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

import cz.rentalio.dogtrace.gps.R;

public class EditDeviceActivity_ViewBinding implements Unbinder {
  private EditDeviceActivity target;

  @UiThread
  public EditDeviceActivity_ViewBinding(EditDeviceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EditDeviceActivity_ViewBinding(EditDeviceActivity target, View source) {
    this.target = target;

    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
    target.tabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabs'", TabLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditDeviceActivity target = this.target;
    // A second unbind fails here instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pager = null;
    target.tabs = null;
  }
}
