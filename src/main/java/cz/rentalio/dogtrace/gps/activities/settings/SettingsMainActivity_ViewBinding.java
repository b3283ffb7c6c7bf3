/*
 * Binds the main settings screen's views into SettingsMainActivity's fields and routes clicks on
 * eight LinearLayout rows to the activity's matching handler methods. unbind undoes both. The
 * constructor looks up every view under one root and stores each in the activity. It also keeps a
 * private reference to each clickable row. unbind clears the activity's fields and then uses those
 * private references to detach the listeners. Construction needs the activity's layout to be in
 * place already, and unbind may run only once per instance.
 */
package cz.rentalio.dogtrace.gps.activities.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.rentalio.dogtrace.gps.R;

public class SettingsMainActivity_ViewBinding implements Unbinder {
  /**
   * The activity receiving the bound views. unbind sets it to null, which is how a second unbind
   * call is detected.
   */
  private SettingsMainActivity target;

  /**
   * Private reference to a row that carries a click listener. unbind nulls the activity's own
   * field for the row first, so this copy is what lets the listener be removed afterward. The
   * other seven row fields below work the same way.
   */
  private View mobileDataDownloadButtonView;

  private View unitsButtonView;

  private View displayModeButtonView;

  private View calibrateButtonView;

  private View bluetoothButtonView;

  private View markersButtonView;

  private View mapDownloadButtonView;

  private View devicesButtonView;

  @UiThread
  public SettingsMainActivity_ViewBinding(SettingsMainActivity target) {
    // Uses the window's decor view as the search root, so any view in the activity's window,
    // including the toolbar, can be found by id.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingsMainActivity_ViewBinding(final SettingsMainActivity target, View source) {
    this.target = target;

    // Reused for each clickable row. The view is found untyped first so that the same object can
    // be cast into the activity's field and also given a listener.
    View view;
    // Every lookup here is required: ButterKnife throws IllegalStateException, quoting the
    // description string, if the id is absent from the layout or the view has an incompatible
    // type.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.mobile_data_download_button, "field 'mobileDataDownloadButton' and method 'onMobileDataDownloadButtonClicked'");
    target.mobileDataDownloadButton = Utils.castView(view, R.id.mobile_data_download_button, "field 'mobileDataDownloadButton'", LinearLayout.class);
    mobileDataDownloadButtonView = view;
    // DebouncingOnClickListener ignores further clicks on any debounced view until a re-enable
    // step it posts to the main thread has run. A fast double tap therefore calls the handler
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMobileDataDownloadButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.units_button, "field 'unitsButton' and method 'onUnitsButtonClicked'");
    target.unitsButton = Utils.castView(view, R.id.units_button, "field 'unitsButton'", LinearLayout.class);
    unitsButtonView = view;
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
    view = Utils.findRequiredView(source, R.id.map_download_button, "field 'mapDownloadButton' and method 'onMapDownloadButtonClicked'");
    target.mapDownloadButton = Utils.castView(view, R.id.map_download_button, "field 'mapDownloadButton'", LinearLayout.class);
    mapDownloadButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMapDownloadButtonClicked();
      }
    });
    // Display-only views, bound without click listeners.
    target.parentView = Utils.findRequiredViewAsType(source, R.id.parent_view, "field 'parentView'", LinearLayout.class);
    target.unitsText = Utils.findRequiredViewAsType(source, R.id.units_text, "field 'unitsText'", TextView.class);
    target.displayText = Utils.findRequiredViewAsType(source, R.id.display_text, "field 'displayText'", TextView.class);
    target.calibrationText = Utils.findRequiredViewAsType(source, R.id.calibration_text, "field 'calibrationText'", TextView.class);
    target.calibrationIcon = Utils.findRequiredViewAsType(source, R.id.calibration_icon, "field 'calibrationIcon'", ImageView.class);
    target.bluetoothText = Utils.findRequiredViewAsType(source, R.id.bluetooth_text, "field 'bluetoothText'", TextView.class);
    target.bluetoothIcon = Utils.findRequiredViewAsType(source, R.id.bluetooth_icon, "field 'bluetoothIcon'", ImageView.class);
    target.mapText = Utils.findRequiredViewAsType(source, R.id.map_text, "field 'mapText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.devices_button, "field 'devicesButton' and method 'onDevicesButtonClicked'");
    target.devicesButton = Utils.castView(view, R.id.devices_button, "field 'devicesButton'", LinearLayout.class);
    devicesButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDevicesButtonClicked();
      }
    });
    // The switch is only bound; no listener is attached to it here.
    target.mobileDataSwitch = Utils.findRequiredViewAsType(source, R.id.mobileDataSwitch, "field 'mobileDataSwitch'", Switch.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsMainActivity target = this.target;
    // A second unbind call fails here, because the first one left target null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every bound field so the activity no longer holds view references after unbind. This
    // includes the eight rows that are also cached in this class.
    target.toolbar = null;
    target.mobileDataDownloadButton = null;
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
    target.mobileDataSwitch = null;

    // Listeners are removed through the cached row views because each anonymous listener captures
    // the activity. Leaving them attached would keep the activity reachable from the views.
    mobileDataDownloadButtonView.setOnClickListener(null);
    mobileDataDownloadButtonView = null;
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
    mapDownloadButtonView.setOnClickListener(null);
    mapDownloadButtonView = null;
    devicesButtonView.setOnClickListener(null);
    devicesButtonView = null;
  }
}
