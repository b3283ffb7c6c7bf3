/*
 * Binds eight views from the marker settings layout into SettingsMarkerActivity's fields and
 * clears them again on unbind. No click listeners are attached, so unbind only nulls fields. Each
 * lookup is required and throws an IllegalStateException naming the field if the id is missing or
 * the view's type does not match.
 */
package cz.rentalio.dogtrace.gps.activities.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.rentalio.dogtrace.gps.R;

public class SettingsMarkerActivity_ViewBinding implements Unbinder {
  private SettingsMarkerActivity target;

  @UiThread
  public SettingsMarkerActivity_ViewBinding(SettingsMarkerActivity target) {
    // Starts the search from the decor view, so the whole window is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingsMarkerActivity_ViewBinding(SettingsMarkerActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.previewImageView = Utils.findRequiredViewAsType(source, R.id.preview_imageView, "field 'previewImageView'", ImageView.class);
    target.previewImageView2 = Utils.findRequiredViewAsType(source, R.id.preview_imageView_2, "field 'previewImageView2'", ImageView.class);
    target.previewImageView3 = Utils.findRequiredViewAsType(source, R.id.preview_imageView_3, "field 'previewImageView3'", ImageView.class);
    target.parentView = Utils.findRequiredViewAsType(source, R.id.parent_view, "field 'parentView'", LinearLayout.class);
    target.sizeSeekbar = Utils.findRequiredViewAsType(source, R.id.size_seekbar, "field 'sizeSeekbar'", SeekBar.class);
    // The two accuracy indicators are bound as plain View, so any widget type in the layout fits.
    target.accuracyDevice = Utils.findRequiredView(source, R.id.accuracy_device, "field 'accuracyDevice'");
    target.accuracyHunter = Utils.findRequiredView(source, R.id.accuracy_hunter, "field 'accuracyHunter'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsMarkerActivity target = this.target;
    // Only one unbind is allowed per instance; a second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.previewImageView = null;
    target.previewImageView2 = null;
    target.previewImageView3 = null;
    target.parentView = null;
    target.sizeSeekbar = null;
    target.accuracyDevice = null;
    target.accuracyHunter = null;
  }
}
