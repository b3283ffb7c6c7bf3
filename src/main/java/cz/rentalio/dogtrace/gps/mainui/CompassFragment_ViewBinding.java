/*
 * ButterKnife binding for CompassFragment: the constructor finds each bound id in the inflated
 * view and assigns the view to the matching fragment field, and unbind sets those fields back to
 * null. CompassFragment gets this object from ButterKnife.bind in onCreateView and calls unbind in
 * onDestroyView, so the fields are usable only between those two calls.
 */
package cz.rentalio.dogtrace.gps.mainui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.mainui.views.CarModeView;
import cz.rentalio.dogtrace.gps.mainui.views.CompassView;

public class CompassFragment_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; set to null by unbind to mark the binding as cleared.
   */
  private CompassFragment target;

  public CompassFragment_ViewBinding(CompassFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException if the id is missing or the view has
    // another type, naming the quoted field in the message.
    target.compassSettingsButton = Utils.findRequiredViewAsType(source, R.id.settings_button, "field 'compassSettingsButton'", ImageButton.class);
    target.checkAllButton = Utils.findRequiredViewAsType(source, R.id.check_all_button, "field 'checkAllButton'", LinearLayout.class);
    target.checkAllCheckbox = Utils.findRequiredViewAsType(source, R.id.check_all_checkbox, "field 'checkAllCheckbox'", CheckBox.class);
    target.compasListProgressRing = Utils.findRequiredViewAsType(source, R.id.compasListProgressRing, "field 'compasListProgressRing'", ProgressBar.class);
    target.compasListErrorTextView = Utils.findRequiredViewAsType(source, R.id.compasListErrorTextView, "field 'compasListErrorTextView'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", ViewGroup.class);
    // Fields declared as plain View need no type check, so findRequiredView is used.
    target.toolbarBack = Utils.findRequiredView(source, R.id.toolbar_back, "field 'toolbarBack'");
    target.statusBar = Utils.findRequiredView(source, R.id.status_bar, "field 'statusBar'");
    target.loadingOverlay = Utils.findRequiredViewAsType(source, R.id.loading_overlay, "field 'loadingOverlay'", ViewGroup.class);
    target.carModeView = Utils.findRequiredViewAsType(source, R.id.carmode, "field 'carModeView'", CarModeView.class);
    target.bearingWarn = Utils.findRequiredView(source, R.id.bearing_warn, "field 'bearingWarn'");
    target.devicelist = Utils.findRequiredViewAsType(source, R.id.devicelist, "field 'devicelist'", DevicesListView.class);
    target.compassView = Utils.findRequiredViewAsType(source, R.id.compass_view, "field 'compassView'", CompassView.class);
  }

  @Override
  public void unbind() {
    CompassFragment target = this.target;
    // A second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binding drops its own reference to the fragment before clearing the fragment's fields.
    this.target = null;

    target.compassSettingsButton = null;
    target.checkAllButton = null;
    target.checkAllCheckbox = null;
    target.compasListProgressRing = null;
    target.compasListErrorTextView = null;
    target.toolbar = null;
    target.toolbarBack = null;
    target.statusBar = null;
    target.loadingOverlay = null;
    target.carModeView = null;
    target.bearingWarn = null;
    target.devicelist = null;
    target.compassView = null;
  }
}
