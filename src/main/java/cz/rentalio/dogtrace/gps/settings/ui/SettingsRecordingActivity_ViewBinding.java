/*
 * Connects SettingsRecordingActivity to its four views. The constructor looks up each view by id
 * in the given root, which is the window's decor view by default, and assigns it to the matching
 * field; it fails with an error naming the field if a view is missing. unbind nulls those fields
 * and drops the target, and a second call throws because the target is already null.
 */
package cz.rentalio.dogtrace.gps.settings.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.settings.views.SettingsButton;
import cz.rentalio.dogtrace.gps.settings.views.SettingsSwitch;

public class SettingsRecordingActivity_ViewBinding implements Unbinder {
  private SettingsRecordingActivity target;

  public SettingsRecordingActivity_ViewBinding(SettingsRecordingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SettingsRecordingActivity_ViewBinding(SettingsRecordingActivity target, View source) {
    this.target = target;

    target.recordMode = Utils.findRequiredViewAsType(source, R.id.record_mode, "field 'recordMode'", SettingsSwitch.class);
    target.recordDuration = Utils.findRequiredViewAsType(source, R.id.duration, "field 'recordDuration'", SettingsButton.class);
    target.fileSplit = Utils.findRequiredViewAsType(source, R.id.file_split, "field 'fileSplit'", SettingsButton.class);
    target.pathAccuracy = Utils.findRequiredViewAsType(source, R.id.path_accuracy, "field 'pathAccuracy'", SettingsButton.class);
  }

  @Override
  public void unbind() {
    SettingsRecordingActivity target = this.target;
    // The target field doubles as the bound flag.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.recordMode = null;
    target.recordDuration = null;
    target.fileSplit = null;
    target.pathAccuracy = null;
  }
}
