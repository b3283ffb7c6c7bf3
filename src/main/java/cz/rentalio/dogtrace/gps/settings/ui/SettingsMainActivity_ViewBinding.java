/*
 * Connects the settings main screen's views to fields of SettingsMainActivity and routes taps on
 * nine views to its handler methods, following Butter Knife's Unbinder contract. The constructor
 * looks up each view under the given root and stores it on the activity. For clickable views it
 * also keeps a private reference and attaches a DebouncingOnClickListener that calls the matching
 * activity method. unbind reverses this: it clears the activity fields and detaches every
 * listener. It can run only once, since it nulls target and throws on a second call.
 */
package cz.rentalio.dogtrace.gps.settings.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.rentalio.dogtrace.gps.R;

public class SettingsMainActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity. unbind sets it to null and then uses that null to detect that the bindings
   * were already cleared.
   */
  private SettingsMainActivity target;

  /**
   * Each clickable view is kept here as well as on the activity, because unbind needs it to detach
   * the listener. Three of them (offline maps, about, recording) have no activity field at all.
   */
  private View unitsButtonView;

  private View displayModeButtonView;

  private View calibrateButtonView;

  private View bluetoothButtonView;

  private View markersButtonView;

  private View devicesButtonView;

  private View offlineMapsView;

  private View aboutButtonView;

  private View recordingButtonView;

  /**
   * Uses the window's decor view as the search root, so the activity's content view must be set
   * before this runs or every required lookup fails.
   */
  public SettingsMainActivity_ViewBinding(SettingsMainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SettingsMainActivity_ViewBinding(final SettingsMainActivity target, View source) {
    this.target = target;

    View view;
    // Required lookups throw when the id is absent from the hierarchy or the view has another
    // type. The quoted description names the field or method in that error.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // The view is found once and reused for the cast field, the kept reference and the listener,
    // so all three refer to the same object.
    view = Utils.findRequiredView(source, R.id.units_button, "field 'unitsButton' and method 'onUnitsButtonClicked'");
    target.unitsButton = Utils.castView(view, R.id.units_button, "field 'unitsButton'", LinearLayout.class);
    unitsButtonView = view;
    // Butter Knife's debouncing listener drops taps that arrive before it re-enables itself after
    // a click, so a quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUnitsButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.display_mode_button, "field 'displayModeButton' and method 'onDisplayModeButtonClicked'");
    target.displayModeButton = Utils.castView(view, R.id.display_mode_button, "field 'displayModeButton'", LinearLayout.class);
    displayModeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDisplayModeButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.calibrate_button, "field 'calibrateButton' and method 'onCalibrateButtonClicked'");
    target.calibrateButton = Utils.castView(view, R.id.calibrate_button, "field 'calibrateButton'", LinearLayout.class);
    calibrateButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCalibrateButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.bluetooth_button, "field 'bluetoothButton' and method 'onBluetoothButtonClicked'");
    target.bluetoothButton = Utils.castView(view, R.id.bluetooth_button, "field 'bluetoothButton'", LinearLayout.class);
    bluetoothButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBluetoothButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.markers_button, "field 'markersButton' and method 'onMarkersButtonClicked'");
    target.markersButton = Utils.castView(view, R.id.markers_button, "field 'markersButton'", LinearLayout.class);
    markersButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMarkersButtonClicked();
      }
    });
    // These views are bound as fields only and get no listener from this class.
    target.mapDownloadButton = Utils.findRequiredViewAsType(source, R.id.map_download_button, "field 'mapDownloadButton'", LinearLayout.class);
    target.parentView = Utils.findRequiredViewAsType(source, R.id.parent_view, "field 'parentView'", LinearLayout.class);
    target.unitsText = Utils.findRequiredViewAsType(source, R.id.units_text, "field 'unitsText'", TextView.class);
    target.displayText = Utils.findRequiredViewAsType(source, R.id.display_text, "field 'displayText'", TextView.class);
    target.calibrationText = Utils.findRequiredViewAsType(source, R.id.calibration_text, "field 'calibrationText'", TextView.class);
    target.calibrationIcon = Utils.findRequiredViewAsType(source, R.id.calibration_icon, "field 'calibrationIcon'", ImageView.class);
    target.bluetoothText = Utils.findRequiredViewAsType(source, R.id.bluetooth_text, "field 'bluetoothText'", TextView.class);
    target.bluetoothIcon = Utils.findRequiredViewAsType(source, R.id.bluetooth_icon, "field 'bluetoothIcon'", ImageView.class);
    target.mapText = Utils.findRequiredViewAsType(source, R.id.offline_map_text, "field 'mapText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.devices_button, "field 'devicesButton' and method 'onDevicesButtonClicked'");
    target.devicesButton = Utils.castView(view, R.id.devices_button, "field 'devicesButton'", LinearLayout.class);
    devicesButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDevicesButtonClicked();
      }
    });
    target.versionText = Utils.findRequiredViewAsType(source, R.id.version_text, "field 'versionText'", TextView.class);
    // title is stored as a plain View, with no type check.
    target.title = Utils.findRequiredView(source, R.id.title, "field 'title'");
    // From here on the views get listeners but no activity field, so the private fields are their
    // only references.
    view = Utils.findRequiredView(source, R.id.offline_maps, "method 'onOfflineMapsClicked'");
    offlineMapsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOfflineMapsClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.about_button, "method 'onAboutButtonClicked'");
    aboutButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAboutButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.recording_button, "method 'onRecordingButtonClicked'");
    recordingButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRecordingButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // Reading target into a local and nulling the field before any other work makes a repeated
    // call fail at the check instead of clearing twice.
    SettingsMainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the activity drop its references to the bound views.
    target.toolbar = null;
    target.unitsButton = null;
    target.displayModeButton = null;
    target.calibrateButton = null;
    target.bluetoothButton = null;
    target.markersButton = null;
    target.mapDownloadButton = null;
    target.parentView = null;
    target.unitsText = null;
    target.displayText = null;
    target.calibrationText = null;
    target.calibrationIcon = null;
    target.bluetoothText = null;
    target.bluetoothIcon = null;
    target.mapText = null;
    target.devicesButton = null;
    target.versionText = null;
    target.title = null;

    // Each anonymous listener captures target, so it is removed from its view. Otherwise the view
    // hierarchy would keep the activity reachable.
    unitsButtonView.setOnClickListener(null);
    unitsButtonView = null;
    displayModeButtonView.setOnClickListener(null);
    displayModeButtonView = null;
    calibrateButtonView.setOnClickListener(null);
    calibrateButtonView = null;
    bluetoothButtonView.setOnClickListener(null);
    bluetoothButtonView = null;
    markersButtonView.setOnClickListener(null);
    markersButtonView = null;
    devicesButtonView.setOnClickListener(null);
    devicesButtonView = null;
    offlineMapsView.setOnClickListener(null);
    offlineMapsView = null;
    aboutButtonView.setOnClickListener(null);
    aboutButtonView = null;
    recordingButtonView.setOnClickListener(null);
    recordingButtonView = null;
  }
}
