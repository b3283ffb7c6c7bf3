/*
 * Connects the marker settings screen's views to the fields of SettingsMarkerActivity and routes
 * taps on the reset view to onResetClicked, following Butter Knife's Unbinder contract. Every
 * lookup is required, so the layout must contain each id with a matching view type. unbind clears
 * the fields and the listener, and it works only once.
 */
package cz.rentalio.dogtrace.gps.settings.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.settings.views.MarkerPreview;
import cz.rentalio.dogtrace.gps.settings.views.SettingsButton;
import cz.rentalio.dogtrace.gps.settings.views.SettingsSwitch;

public class SettingsMarkerActivity_ViewBinding implements Unbinder {
  private SettingsMarkerActivity target;

  /**
   * The reset view has no activity field, so this is the only reference unbind can use to remove
   * its listener.
   */
  private View resetButtonView;

  /**
   * Searches from the decor view, so the activity's content view must already be set.
   */
  public SettingsMarkerActivity_ViewBinding(SettingsMarkerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SettingsMarkerActivity_ViewBinding(final SettingsMarkerActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing or the view is of another type, naming the
    // field in the message.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.parentView = Utils.findRequiredViewAsType(source, R.id.parent_view, "field 'parentView'", LinearLayout.class);
    target.sizeSeekbar = Utils.findRequiredViewAsType(source, R.id.size_seekbar, "field 'sizeSeekbar'", SeekBar.class);
    target.sizeSeekbarLines = Utils.findRequiredViewAsType(source, R.id.size_seekbar_lines, "field 'sizeSeekbarLines'", SeekBar.class);
    target.sizeSeekbarLinesBarkRatio = Utils.findRequiredViewAsType(source, R.id.size_seekbar_lines_bark_ratio, "field 'sizeSeekbarLinesBarkRatio'", SeekBar.class);
    target.preview = Utils.findRequiredViewAsType(source, R.id.preview, "field 'preview'", MarkerPreview.class);
    target.deviceGps = Utils.findRequiredViewAsType(source, R.id.device_gps, "field 'deviceGps'", SettingsSwitch.class);
    target.deviceName = Utils.findRequiredViewAsType(source, R.id.device_name, "field 'deviceName'", SettingsSwitch.class);
    target.deviceSpeed = Utils.findRequiredViewAsType(source, R.id.device_speed, "field 'deviceSpeed'", SettingsSwitch.class);
    target.deviceDistance = Utils.findRequiredViewAsType(source, R.id.device_distance, "field 'deviceDistance'", SettingsSwitch.class);
    target.pointName = Utils.findRequiredViewAsType(source, R.id.point_name, "field 'pointName'", SettingsSwitch.class);
    target.pointDistance = Utils.findRequiredViewAsType(source, R.id.point_distance, "field 'pointDistance'", SettingsSwitch.class);
    target.hunterGps = Utils.findRequiredViewAsType(source, R.id.hunter_gps, "field 'hunterGps'", SettingsSwitch.class);
    target.hunterCompass = Utils.findRequiredViewAsType(source, R.id.hunter_compass, "field 'hunterCompass'", SettingsSwitch.class);
    target.hunterDirection = Utils.findRequiredViewAsType(source, R.id.hunter_direction, "field 'hunterDirection'", SettingsSwitch.class);
    target.iconMode = Utils.findRequiredViewAsType(source, R.id.icon_mode, "field 'iconMode'", SettingsButton.class);
    // reset is bound only as a click target. Its debouncing listener ignores repeat taps until it
    // re-enables, so one quick double tap restarts the screen once.
    view = Utils.findRequiredView(source, R.id.reset, "method 'onResetClicked'");
    resetButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onResetClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // The local copy and the early null make a second call fail at the check.
    SettingsMarkerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.parentView = null;
    target.sizeSeekbar = null;
    target.sizeSeekbarLines = null;
    target.sizeSeekbarLinesBarkRatio = null;
    target.preview = null;
    target.deviceGps = null;
    target.deviceName = null;
    target.deviceSpeed = null;
    target.deviceDistance = null;
    target.pointName = null;
    target.pointDistance = null;
    target.hunterGps = null;
    target.hunterCompass = null;
    target.hunterDirection = null;
    target.iconMode = null;

    // The listener captures target, so removing it stops the view from keeping the activity
    // reachable.
    resetButtonView.setOnClickListener(null);
    resetButtonView = null;
  }
}
