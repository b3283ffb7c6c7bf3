/*
 * Fills the eight view fields of a DeviceCustomizationFragment from its layout and clears them
 * again. ButterKnife.bind builds it from BaseDeviceFragment.onCreateView, and unbind() runs from
 * onDestroyView.
 */
package cz.rentalio.dogtrace.gps.bluetooth.device_manager.ui.fragments;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.settings.views.SettingsSeekbar;
import cz.rentalio.dogtrace.gps.settings.views.SettingsSwitch;

public class DeviceCustomizationFragment_ViewBinding implements Unbinder {
  private DeviceCustomizationFragment target;

  /**
   * Every lookup is required. A missing id, or a view of the wrong class, throws
   * IllegalStateException naming the quoted field.
   */
  public DeviceCustomizationFragment_ViewBinding(DeviceCustomizationFragment target, View source) {
    this.target = target;

    target.editText = Utils.findRequiredViewAsType(source, R.id.edit_text, "field 'editText'", EditText.class);
    target.colorSelect = Utils.findRequiredViewAsType(source, R.id.color_select, "field 'colorSelect'", RecyclerView.class);
    // advanced2Title, advancedTitle and advancedButton are fetched as plain View with no type
    // check.
    target.advanced2Title = Utils.findRequiredView(source, R.id.advanced2_title, "field 'advanced2Title'");
    target.handGps = Utils.findRequiredViewAsType(source, R.id.hand_gps, "field 'handGps'", SettingsSwitch.class);
    target.advancedTitle = Utils.findRequiredView(source, R.id.advanced_title, "field 'advancedTitle'");
    target.advancedButton = Utils.findRequiredView(source, R.id.advanced_button, "field 'advancedButton'");
    target.trainingVolume = Utils.findRequiredViewAsType(source, R.id.training_volume, "field 'trainingVolume'", SettingsSeekbar.class);
    target.locateVolume = Utils.findRequiredViewAsType(source, R.id.locate_volume, "field 'locateVolume'", SettingsSeekbar.class);
  }

  @Override
  public void unbind() {
    DeviceCustomizationFragment target = this.target;
    // A second unbind() throws, because the first call already set target to null.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    // Nulls the same eight fields the constructor set, so no destroyed view stays reachable from
    // the fragment.
    target.editText = null;
    target.colorSelect = null;
    target.advanced2Title = null;
    target.handGps = null;
    target.advancedTitle = null;
    target.advancedButton = null;
    target.trainingVolume = null;
    target.locateVolume = null;
  }
}
