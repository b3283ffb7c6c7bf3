/*
 * Wires the bound fields and handlers of DControlViewControl to the views found under a root view.
 * Each required view is looked up by id and cast to the field's type, and the ButterKnife lookup
 * fails if the id is absent. The three action buttons and both spinner buttons get touch listeners
 * that forward straight to the target's handlers. The two switch buttons get debounced click
 * listeners. Every view that carries a listener is kept in a field so unbind can detach it and
 * drop the references.
 */
package cz.rentalio.dogtrace.gps.bluetooth.dcontrol.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.rentalio.dogtrace.gps.R;

public class DControlViewControl_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the bindings as cleared.
   */
  private DControlViewControl target;

  private View view2131296456;

  private View view2131296475;

  private View view2131296623;

  private View view2131296702;

  private View view2131296682;

  private View view2131296962;

  private View view2131296961;

  public DControlViewControl_ViewBinding(final DControlViewControl target, View source) {
    this.target = target;

    View view;
    target.cnSwitch = Utils.findRequiredViewAsType(source, R.id.cn_switch, "field 'cnSwitch'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.continuous_button, "field 'continuousButton' and method 'onContinuousButtonClicked'");
    target.continuousButton = Utils.castView(view, R.id.continuous_button, "field 'continuousButton'", Button.class);
    view2131296475 = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View touchedView, MotionEvent event) {
        return target.onContinuousButtonClicked(touchedView, event);
      }
    });
    view = Utils.findRequiredView(source, R.id.low_button, "field 'lowButton' and method 'onLowButtonClicked'");
    target.lowButton = Utils.castView(view, R.id.low_button, "field 'lowButton'", ImageButton.class);
    view2131296702 = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View touchedView, MotionEvent event) {
        return target.onLowButtonClicked(touchedView, event);
      }
    });
    view = Utils.findRequiredView(source, R.id.high_button, "field 'highButton' and method 'onHighButtonClicked'");
    target.highButton = Utils.castView(view, R.id.high_button, "field 'highButton'", ImageButton.class);
    view2131296623 = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View touchedView, MotionEvent event) {
        return target.onHighButtonClicked(touchedView, event);
      }
    });
    target.ledSwitch = Utils.findRequiredViewAsType(source, R.id.led_switch, "field 'ledSwitch'", RelativeLayout.class);
    // Both spinner buttons forward to the same onUpClicked, and the handler chooses up or down by
    // the view's id.
    view = Utils.findRequiredView(source, R.id.spinner_text_down, "field 'spinnerTextDown' and method 'onUpClicked'");
    target.spinnerTextDown = Utils.castView(view, R.id.spinner_text_down, "field 'spinnerTextDown'", ImageButton.class);
    view2131296961 = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View touchedView, MotionEvent event) {
        return target.onUpClicked(touchedView, event);
      }
    });
    target.spinnerText = Utils.findRequiredViewAsType(source, R.id.spinner_text, "field 'spinnerText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.spinner_text_up, "field 'spinnerTextUp' and method 'onUpClicked'");
    target.spinnerTextUp = Utils.castView(view, R.id.spinner_text_up, "field 'spinnerTextUp'", ImageButton.class);
    view2131296962 = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View touchedView, MotionEvent event) {
        return target.onUpClicked(touchedView, event);
      }
    });
    // The switch buttons are bound only for clicks and have no field of their own in the target.
    view = Utils.findRequiredView(source, R.id.cn_switch_button, "method 'onCnSwitchClicked'");
    view2131296456 = view;
    // DebouncingOnClickListener drops clicks that arrive too close together, so a fast double tap
    // flips the switch once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCnSwitchClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.led_switch_button, "method 'onLedSwitchClicked'");
    view2131296682 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onLedSwitchClicked(clickedView);
      }
    });
  }

  /**
   * A second call throws, because the target is already null.
   */
  @Override
  public void unbind() {
    DControlViewControl target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears the target's view fields first, then removes each listener before dropping its view,
    // so no handler can reach the cleared target.
    target.cnSwitch = null;
    target.continuousButton = null;
    target.lowButton = null;
    target.highButton = null;
    target.ledSwitch = null;
    target.spinnerTextDown = null;
    target.spinnerText = null;
    target.spinnerTextUp = null;

    view2131296475.setOnTouchListener(null);
    view2131296475 = null;
    view2131296702.setOnTouchListener(null);
    view2131296702 = null;
    view2131296623.setOnTouchListener(null);
    view2131296623 = null;
    view2131296961.setOnTouchListener(null);
    view2131296961 = null;
    view2131296962.setOnTouchListener(null);
    view2131296962 = null;
    view2131296456.setOnClickListener(null);
    view2131296456 = null;
    view2131296682.setOnClickListener(null);
    view2131296682 = null;
  }
}
