/*
 * Fills the view fields of a DeviceAlertsFragment from its inflated layout and clears them again.
 * ButterKnife.bind builds it from BaseDeviceFragment.onCreateView when the fragment is a
 * DeviceAlertsFragment. The constructor looks up each view by its resource id, and unbind() nulls
 * the same fields when the fragment's view is destroyed. The constructor and unbind() must stay in
 * step: a field set here but not cleared would keep a destroyed view reachable from the fragment.
 */
package cz.rentalio.dogtrace.gps.bluetooth.device_manager.ui.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.settings.views.SettingsButton;
import cz.rentalio.dogtrace.gps.settings.views.SettingsButtonApplyToAll;
import cz.rentalio.dogtrace.gps.settings.views.SettingsIndicationButton;
import cz.rentalio.dogtrace.gps.settings.views.SettingsSeekbar;

public class DeviceAlertsFragment_ViewBinding implements Unbinder {
  private DeviceAlertsFragment target;

  /**
   * Runs once per inflated view. Every lookup is a required one, so the layout must contain every
   * id listed below.
   */
  public DeviceAlertsFragment_ViewBinding(DeviceAlertsFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException if the id is missing or the view is not
    // of the given class. The quoted field name is used in that error message.
    target.parentView = Utils.findRequiredViewAsType(source, R.id.parent_view, "field 'parentView'", LinearLayout.class);
    target.notificationSettings = Utils.findRequiredViewAsType(source, R.id.notification_settings, "field 'notificationSettings'", SettingsButton.class);
    target.moveIndication = Utils.findRequiredViewAsType(source, R.id.move_indication, "field 'moveIndication'", SettingsIndicationButton.class);
    target.moveMode = Utils.findRequiredViewAsType(source, R.id.move_mode, "field 'moveMode'", SettingsButton.class);
    target.moveSensitivity = Utils.findRequiredViewAsType(source, R.id.move_sensitivity, "field 'moveSensitivity'", SettingsSeekbar.class);
    target.moveDelay = Utils.findRequiredViewAsType(source, R.id.move_delay, "field 'moveDelay'", SettingsSeekbar.class);
    target.boarHuntingIndication = Utils.findRequiredViewAsType(source, R.id.boar_hunting_indication, "field 'boarHuntingIndication'", SettingsIndicationButton.class);
    target.boarHuntingRadius = Utils.findRequiredViewAsType(source, R.id.boar_hunting_radius, "field 'boarHuntingRadius'", SettingsButton.class);
    target.boarHuntingTime = Utils.findRequiredViewAsType(source, R.id.boar_hunting_time, "field 'boarHuntingTime'", SettingsSeekbar.class);
    // barkTitle, circlefenceAnchor, geofenceAnchor and waitingTexts are fetched as plain View with
    // no type check. Their layout views can be of any class.
    target.barkTitle = Utils.findRequiredView(source, R.id.bark_title, "field 'barkTitle'");
    target.barkIndication = Utils.findRequiredViewAsType(source, R.id.bark_indication, "field 'barkIndication'", SettingsIndicationButton.class);
    target.barkThreshold = Utils.findRequiredViewAsType(source, R.id.bark_threshold, "field 'barkThreshold'", SettingsButton.class);
    target.geofenceIndication = Utils.findRequiredViewAsType(source, R.id.geofence_indication, "field 'geofenceIndication'", SettingsIndicationButton.class);
    target.geofenceMode = Utils.findRequiredViewAsType(source, R.id.geofence_mode, "field 'geofenceMode'", SettingsButton.class);
    target.circlefenceIndication = Utils.findRequiredViewAsType(source, R.id.circlefence_indication, "field 'circlefenceIndication'", SettingsIndicationButton.class);
    target.circlefenceDistance = Utils.findRequiredViewAsType(source, R.id.circlefence_distance, "field 'circlefenceDistance'", SettingsButton.class);
    target.circlefenceMode = Utils.findRequiredViewAsType(source, R.id.circlefence_mode, "field 'circlefenceMode'", SettingsButton.class);
    target.deviceMode = Utils.findRequiredViewAsType(source, R.id.device_mode, "field 'deviceMode'", SettingsButton.class);
    target.deviceVolume = Utils.findRequiredViewAsType(source, R.id.device_volume, "field 'deviceVolume'", SettingsSeekbar.class);
    target.signallostIndication = Utils.findRequiredViewAsType(source, R.id.signallost_indication, "field 'signallostIndication'", SettingsIndicationButton.class);
    target.scrollview = Utils.findRequiredViewAsType(source, R.id.scrollview, "field 'scrollview'", ScrollView.class);
    target.circlefenceAnchor = Utils.findRequiredView(source, R.id.circlefence_anchor, "field 'circlefenceAnchor'");
    target.geofenceAnchor = Utils.findRequiredView(source, R.id.geofence_anchor, "field 'geofenceAnchor'");
    // The SettingsButtonApplyToAll fields are one per alert group: move, boar hunting, bark,
    // geofence, circlefence and signal lost.
    target.moveAll = Utils.findRequiredViewAsType(source, R.id.move_all, "field 'moveAll'", SettingsButtonApplyToAll.class);
    target.boarHuntingAll = Utils.findRequiredViewAsType(source, R.id.boar_hunting_all, "field 'boarHuntingAll'", SettingsButtonApplyToAll.class);
    target.barkAll = Utils.findRequiredViewAsType(source, R.id.bark_all, "field 'barkAll'", SettingsButtonApplyToAll.class);
    target.geofenceAll = Utils.findRequiredViewAsType(source, R.id.geofence_all, "field 'geofenceAll'", SettingsButtonApplyToAll.class);
    target.circlefenceAll = Utils.findRequiredViewAsType(source, R.id.circlefence_all, "field 'circlefenceAll'", SettingsButtonApplyToAll.class);
    target.signallostAll = Utils.findRequiredViewAsType(source, R.id.signallost_all, "field 'signallostAll'", SettingsButtonApplyToAll.class);
    // Builds a list of the three views nogps_0, nogps_1 and nogps_2, in that order. A null entry
    // would be dropped from it.
    target.noGpsTexts = Utils.listFilteringNull(
        Utils.findRequiredViewAsType(source, R.id.nogps_0, "field 'noGpsTexts'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.nogps_1, "field 'noGpsTexts'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.nogps_2, "field 'noGpsTexts'", TextView.class));
    // Two waiting views in the order waiting_0 and waiting_1. They are typed only as View, unlike
    // the TextView list above.
    target.waitingTexts = Utils.listFilteringNull(
        Utils.findRequiredView(source, R.id.waiting_0, "field 'waitingTexts'"),
        Utils.findRequiredView(source, R.id.waiting_1, "field 'waitingTexts'"));
  }

  @Override
  public void unbind() {
    DeviceAlertsFragment target = this.target;
    // A second unbind() throws, because the first call already set target to null.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Target is cleared before the fields. A second call then fails at the null check instead of
    // touching the fragment again.
    this.target = null;

    // Each field set in the constructor is nulled here, so the fragment holds no views after
    // onDestroyView. That includes both lists.
    target.parentView = null;
    target.notificationSettings = null;
    target.moveIndication = null;
    target.moveMode = null;
    target.moveSensitivity = null;
    target.moveDelay = null;
    target.boarHuntingIndication = null;
    target.boarHuntingRadius = null;
    target.boarHuntingTime = null;
    target.barkTitle = null;
    target.barkIndication = null;
    target.barkThreshold = null;
    target.geofenceIndication = null;
    target.geofenceMode = null;
    target.circlefenceIndication = null;
    target.circlefenceDistance = null;
    target.circlefenceMode = null;
    target.deviceMode = null;
    target.deviceVolume = null;
    target.signallostIndication = null;
    target.scrollview = null;
    target.circlefenceAnchor = null;
    target.geofenceAnchor = null;
    target.moveAll = null;
    target.boarHuntingAll = null;
    target.barkAll = null;
    target.geofenceAll = null;
    target.circlefenceAll = null;
    target.signallostAll = null;
    target.noGpsTexts = null;
    target.waitingTexts = null;
  }
}
