/*
 * Binds the views of a SettingsDevicesBaseActivity to its fields and routes taps on the back
 * button to the activity's onViewClicked. Binding happens in the constructor and is reversed by
 * unbind, which must be called at most once. The one-argument constructor uses the window's decor
 * view as the root for every lookup. Every view except titleNoDropdown is required, so a missing
 * id makes binding fail instead of leaving a null field.
 */
package cz.rentalio.dogtrace.gps.settings.ui.device;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

import cz.rentalio.dogtrace.gps.R;

public class SettingsDevicesBaseActivity_ViewBinding implements Unbinder {
  private SettingsDevicesBaseActivity target;

  /**
   * Keeps the back button view so that unbind can detach its click listener after the target field
   * has been cleared.
   */
  private View view7f090327;

  public SettingsDevicesBaseActivity_ViewBinding(SettingsDevicesBaseActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SettingsDevicesBaseActivity_ViewBinding(final SettingsDevicesBaseActivity target, View source) {
    this.target = target;

    View view;
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.test_pager, "field 'viewPager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.toolbar_back, "field 'toolbarBack' and method 'onViewClicked'");
    target.toolbarBack = Utils.castView(view, R.id.toolbar_back, "field 'toolbarBack'", ImageButton.class);
    view7f090327 = view;
    // The debouncing listener drops taps that arrive in quick succession, so a double tap triggers
    // onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked();
      }
    });
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", LinearLayout.class);
    target.toolbarLayout = Utils.findRequiredViewAsType(source, R.id.toolbar_layout, "field 'toolbarLayout'", LinearLayout.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    // This is a plain lookup rather than a required one, so titleNoDropdown is null in layouts
    // that lack this id.
    target.titleNoDropdown = source.findViewById(R.id.title_nodropdown);
    target.title = Utils.findRequiredView(source, R.id.title, "field 'title'");
  }

  @Override
  public void unbind() {
    SettingsDevicesBaseActivity target = this.target;
    // A second unbind throws, because the target has already been cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.toolbarBack = null;
    target.toolbar = null;
    target.toolbarLayout = null;
    target.tabLayout = null;
    target.titleNoDropdown = null;
    target.title = null;

    view7f090327.setOnClickListener(null);
    view7f090327 = null;
  }
}
