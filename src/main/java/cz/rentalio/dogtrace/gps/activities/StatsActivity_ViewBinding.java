/*
 * Connects StatsActivity's annotated fields to views found by id and routes taps on the back and
 * edit buttons to onViewClicked and onEditClicked. The constructor does every lookup at once and
 * throws if a required view is missing or has the wrong type. unbind reverses this by nulling the
 * fields and detaching both listeners, and it may be called only once.
 */
package cz.rentalio.dogtrace.gps.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.rentalio.dogtrace.gps.R;

public class StatsActivity_ViewBinding implements Unbinder {
  private StatsActivity target;

  private View toolbarBackView;

  private View toolbarEditView;

  @UiThread
  public StatsActivity_ViewBinding(StatsActivity target) {
    // Searches the whole window from its decor view, so the activity's content must be set before
    // binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StatsActivity_ViewBinding(final StatsActivity target, View source) {
    this.target = target;

    View view;
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.test_pager, "field 'viewPager'", ViewPager.class);
    // The back button is looked up once and used both for the toolbarBack field and for its click
    // handler.
    view = Utils.findRequiredView(source, R.id.toolbar_back, "field 'toolbarBack' and method 'onViewClicked'");
    target.toolbarBack = Utils.castView(view, R.id.toolbar_back, "field 'toolbarBack'", ImageButton.class);
    toolbarBackView = view;
    // DebouncingOnClickListener drops a tap that follows another too quickly, so a rapid double
    // tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", LinearLayout.class);
    target.toolbarLayout = Utils.findRequiredViewAsType(source, R.id.toolbar_layout, "field 'toolbarLayout'", LinearLayout.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    // The edit button has no field; its view is kept only so that unbind can detach the listener.
    view = Utils.findRequiredView(source, R.id.toolbar_edit, "method 'onEditClicked'");
    toolbarEditView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    StatsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any further unbind call hit the exception above.
    this.target = null;

    target.viewPager = null;
    target.toolbarBack = null;
    target.toolbar = null;
    target.toolbarLayout = null;
    target.tabLayout = null;

    // Removing the listeners stops the views from keeping the activity reachable through the click
    // callbacks.
    toolbarBackView.setOnClickListener(null);
    toolbarBackView = null;
    toolbarEditView.setOnClickListener(null);
    toolbarEditView = null;
  }
}
