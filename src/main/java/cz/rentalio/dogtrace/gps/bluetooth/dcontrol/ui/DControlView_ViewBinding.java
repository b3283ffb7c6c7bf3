/*
 * Binds the left and right buttons of a DControlView to its onViewClicked through debounced click
 * listeners, both sharing one handler. The one-argument constructor uses the view itself as the
 * root for the lookups. Unbind detaches both listeners and throws if it is called twice.
 */
package cz.rentalio.dogtrace.gps.bluetooth.dcontrol.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.rentalio.dogtrace.gps.R;

public class DControlView_ViewBinding implements Unbinder {
  private DControlView target;

  private View view2131296506;

  private View view2131296508;

  public DControlView_ViewBinding(DControlView target) {
    this(target, target);
  }

  public DControlView_ViewBinding(final DControlView target, View source) {
    this.target = target;

    View view;
    // Both buttons route to onViewClicked, which gets the clicked view to tell them apart.
    view = Utils.findRequiredView(source, R.id.dcontrol_left, "method 'onViewClicked'");
    view2131296506 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.dcontrol_right, "method 'onViewClicked'");
    view2131296508 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    if (this.target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    view2131296506.setOnClickListener(null);
    view2131296506 = null;
    view2131296508.setOnClickListener(null);
    view2131296508 = null;
  }
}
