/*
 * Connects the stats screen's views to the fields of a StatsFragment and later clears them again.
 * The constructor looks up each view id inside the given source hierarchy and stores the view in
 * the fragment field of the same name. It also checks each view's type where the field needs one.
 * unbind then breaks those links and marks this binding as used up. The two must run in that
 * order, with unbind called at most once. No click listeners are attached here, so clearing the
 * fields is all that unbind has to undo.
 */
package cz.rentalio.dogtrace.gps.recording.stats;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.rentalio.dogtrace.gps.R;

/**
 * One instance serves one fragment for one view hierarchy. After unbind it cannot be reused, and a
 * fresh binding is needed for new views.
 */
public class StatsFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment until unbind. A null here means the bindings are already cleared, which is
   * the state unbind checks for.
   */
  private StatsFragment target;

  /**
   * source must be a root that contains every id below, such as the fragment's inflated view. If a
   * lookup fails, ButterKnife throws at once, and the fields assigned before that point stay set.
   */
  public StatsFragment_ViewBinding(StatsFragment target, View source) {
    this.target = target;

    // The description string names the field in ButterKnife's error message when the id is
    // missing, so a broken layout points straight at the field. This view is kept as a plain View
    // with no cast, so any widget type in the layout fits.
    target.dbg = Utils.findRequiredView(source, R.id.dbg, "field 'dbg'");
    target.title1 = Utils.findRequiredViewAsType(source, R.id.title1, "field 'title1'", TextView.class);
    target.title2 = Utils.findRequiredViewAsType(source, R.id.title2, "field 'title2'", TextView.class);
    target.title3 = Utils.findRequiredViewAsType(source, R.id.title3, "field 'title3'", TextView.class);
    target.infoId = Utils.findRequiredViewAsType(source, R.id.info_id, "field 'infoId'", TextView.class);
    target.infoState = Utils.findRequiredViewAsType(source, R.id.info_state, "field 'infoState'", TextView.class);
    target.infoDistance = Utils.findRequiredViewAsType(source, R.id.info_distance, "field 'infoDistance'", TextView.class);
    target.infoSpeed = Utils.findRequiredViewAsType(source, R.id.info_speed, "field 'infoSpeed'", TextView.class);
    target.infoElevation = Utils.findRequiredViewAsType(source, R.id.info_elevation, "field 'infoElevation'", TextView.class);
    target.infoLat = Utils.findRequiredViewAsType(source, R.id.info_lat, "field 'infoLat'", TextView.class);
    target.infoLong = Utils.findRequiredViewAsType(source, R.id.info_long, "field 'infoLong'", TextView.class);
    target.infoRfsignal = Utils.findRequiredViewAsType(source, R.id.info_rfsignal, "field 'infoRfsignal'", TextView.class);
    target.infoGpsaccuracy = Utils.findRequiredViewAsType(source, R.id.info_gpsaccuracy, "field 'infoGpsaccuracy'", TextView.class);
    target.infoBattery = Utils.findRequiredViewAsType(source, R.id.info_battery, "field 'infoBattery'", TextView.class);
    target.infoLastSignal = Utils.findRequiredViewAsType(source, R.id.info_last_signal, "field 'infoLastSignal'", TextView.class);
    target.infoBarking = Utils.findRequiredViewAsType(source, R.id.info_barking, "field 'infoBarking'", TextView.class);
    // From here on each lookup also casts to the given class. If the layout's widget is not of
    // that type, the cast fails with an exception instead of yielding a wrong field.
    target.scrollview = Utils.findRequiredViewAsType(source, R.id.scrollview, "field 'scrollview'", ScrollView.class);
    target.deviceId = Utils.findRequiredViewAsType(source, R.id.device_id, "field 'deviceId'", TextView.class);
    // These two are cast only to ViewGroup, so the layout may use any container type. timesLayout1
    // and timesLayout2 further down require a LinearLayout, so changing their container type
    // breaks this binding.
    target.statsLayoutActual = Utils.findRequiredViewAsType(source, R.id.stats_layout_actual, "field 'statsLayoutActual'", ViewGroup.class);
    target.statsLayoutActualContent = Utils.findRequiredViewAsType(source, R.id.stats_layout_actual_content, "field 'statsLayoutActualContent'", ViewGroup.class);
    target.statsDistanceC = Utils.findRequiredViewAsType(source, R.id.stats_distance_c, "field 'statsDistanceC'", TextView.class);
    target.statsTimeC = Utils.findRequiredViewAsType(source, R.id.stats_time_c, "field 'statsTimeC'", TextView.class);
    target.statsAvgspeedC = Utils.findRequiredViewAsType(source, R.id.stats_avgspeed_c, "field 'statsAvgspeedC'", TextView.class);
    target.statsMaxspeedC = Utils.findRequiredViewAsType(source, R.id.stats_maxspeed_c, "field 'statsMaxspeedC'", TextView.class);
    target.statsTimeStoppedC = Utils.findRequiredViewAsType(source, R.id.stats_time_stopped_c, "field 'statsTimeStoppedC'", TextView.class);
    target.statsTimeBarkingC = Utils.findRequiredViewAsType(source, R.id.stats_time_barking_c, "field 'statsTimeBarkingC'", TextView.class);
    target.statsTimeRunningC = Utils.findRequiredViewAsType(source, R.id.stats_time_running_c, "field 'statsTimeRunningC'", TextView.class);
    target.animalIcon = Utils.findRequiredViewAsType(source, R.id.animal_icon, "field 'animalIcon'", ImageView.class);
    target.animalText = Utils.findRequiredViewAsType(source, R.id.animal_text, "field 'animalText'", TextView.class);
    target.batteryImage = Utils.findRequiredViewAsType(source, R.id.battery_image, "field 'batteryImage'", ImageView.class);
    target.rfsignalImage = Utils.findRequiredViewAsType(source, R.id.rfsignal_image, "field 'rfsignalImage'", ImageView.class);
    target.gpsImage = Utils.findRequiredViewAsType(source, R.id.gps_image, "field 'gpsImage'", ImageView.class);
    target.barkImage = Utils.findRequiredViewAsType(source, R.id.bark_image, "field 'barkImage'", ImageView.class);
    target.timesLayout1 = Utils.findRequiredViewAsType(source, R.id.times_layout_1, "field 'timesLayout1'", LinearLayout.class);
    target.timesLayout2 = Utils.findRequiredViewAsType(source, R.id.times_layout_2, "field 'timesLayout2'", LinearLayout.class);
    // Like dbg, these two are bound as plain Views, so no type check is made on them.
    target.coordinates = Utils.findRequiredView(source, R.id.coordinates, "field 'coordinates'");
    target.coordinatesIcon = Utils.findRequiredView(source, R.id.coordinates_icon, "field 'coordinatesIcon'");
  }

  @Override
  public void unbind() {
    // The target is copied to a local before the field is nulled. A second call then finds null
    // and throws instead of silently doing nothing.
    StatsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears every field the constructor assigned, so the fragment no longer holds the old view
    // hierarchy. This list must stay in step with the constructor, because a field bound above but
    // missing here keeps its view reachable.
    target.dbg = null;
    target.title1 = null;
    target.title2 = null;
    target.title3 = null;
    target.infoId = null;
    target.infoState = null;
    target.infoDistance = null;
    target.infoSpeed = null;
    target.infoElevation = null;
    target.infoLat = null;
    target.infoLong = null;
    target.infoRfsignal = null;
    target.infoGpsaccuracy = null;
    target.infoBattery = null;
    target.infoLastSignal = null;
    target.infoBarking = null;
    target.scrollview = null;
    target.deviceId = null;
    target.statsLayoutActual = null;
    target.statsLayoutActualContent = null;
    target.statsDistanceC = null;
    target.statsTimeC = null;
    target.statsAvgspeedC = null;
    target.statsMaxspeedC = null;
    target.statsTimeStoppedC = null;
    target.statsTimeBarkingC = null;
    target.statsTimeRunningC = null;
    target.animalIcon = null;
    target.animalText = null;
    target.batteryImage = null;
    target.rfsignalImage = null;
    target.gpsImage = null;
    target.barkImage = null;
    target.timesLayout1 = null;
    target.timesLayout2 = null;
    target.coordinates = null;
    target.coordinatesIcon = null;
  }
}
