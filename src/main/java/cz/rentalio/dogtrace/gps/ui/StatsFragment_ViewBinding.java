/*
 * Connects StatsFragment's view fields to the views of its inflated layout and later releases
 * them. ButterKnife.bind(this, v) in StatsFragment.onCreateView creates this object, whose
 * constructor looks up each view by id and assigns it; the fragment keeps it as its Unbinder, and
 * unbind, called from onDestroyView, nulls the same fields. The constructor and unbind cover the
 * same set of fields, so a field added to StatsFragment with @BindView needs an entry in both.
 */
package cz.rentalio.dogtrace.gps.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.rentalio.dogtrace.gps.R;

public class StatsFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are bound; null after unbind, which is how a repeated unbind is
   * detected.
   */
  private StatsFragment target;

  /**
   * Each lookup is required: findRequiredViewAsType throws if source has no view with the id or
   * the view is not of the given class, naming the field from the description string, so a layout
   * missing any of these ids fails at bind time rather than later.
   */
  @UiThread
  public StatsFragment_ViewBinding(StatsFragment target, View source) {
    this.target = target;

    // Views are found under source, the root inflated from fragment_stats, so every id must exist
    // in that layout.
    target.title1 = Utils.findRequiredViewAsType(source, R.id.title1, "field 'title1'", TextView.class);
    target.title2 = Utils.findRequiredViewAsType(source, R.id.title2, "field 'title2'", TextView.class);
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
    // statsLayout and the two times layouts are looked up as LinearLayout; changing their
    // container type in the layout requires changing the class here and the field type together.
    target.statsLayout = Utils.findRequiredViewAsType(source, R.id.stats_layout, "field 'statsLayout'", LinearLayout.class);
    target.statsDistance = Utils.findRequiredViewAsType(source, R.id.stats_distance, "field 'statsDistance'", TextView.class);
    target.statsTime = Utils.findRequiredViewAsType(source, R.id.stats_time, "field 'statsTime'", TextView.class);
    target.statsAvgspeed = Utils.findRequiredViewAsType(source, R.id.stats_avgspeed, "field 'statsAvgspeed'", TextView.class);
    target.statsMaxspeed = Utils.findRequiredViewAsType(source, R.id.stats_maxspeed, "field 'statsMaxspeed'", TextView.class);
    target.statsTimeStopped = Utils.findRequiredViewAsType(source, R.id.stats_time_stopped, "field 'statsTimeStopped'", TextView.class);
    target.statsTimeBarking = Utils.findRequiredViewAsType(source, R.id.stats_time_barking, "field 'statsTimeBarking'", TextView.class);
    target.statsTimeRunning = Utils.findRequiredViewAsType(source, R.id.stats_time_running, "field 'statsTimeRunning'", TextView.class);
    target.deviceId = Utils.findRequiredViewAsType(source, R.id.device_id, "field 'deviceId'", TextView.class);
    target.animalIcon = Utils.findRequiredViewAsType(source, R.id.animal_icon, "field 'animalIcon'", ImageView.class);
    target.animalText = Utils.findRequiredViewAsType(source, R.id.animal_text, "field 'animalText'", TextView.class);
    target.batteryImage = Utils.findRequiredViewAsType(source, R.id.battery_image, "field 'batteryImage'", ImageView.class);
    target.rfsignalImage = Utils.findRequiredViewAsType(source, R.id.rfsignal_image, "field 'rfsignalImage'", ImageView.class);
    target.gpsImage = Utils.findRequiredViewAsType(source, R.id.gps_image, "field 'gpsImage'", ImageView.class);
    target.barkImage = Utils.findRequiredViewAsType(source, R.id.bark_image, "field 'barkImage'", ImageView.class);
    target.timesLayout1 = Utils.findRequiredViewAsType(source, R.id.times_layout_1, "field 'timesLayout1'", LinearLayout.class);
    target.timesLayout2 = Utils.findRequiredViewAsType(source, R.id.times_layout_2, "field 'timesLayout2'", LinearLayout.class);
  }

  /**
   * Must be called at most once; a second call finds target null and throws IllegalStateException.
   */
  @Override
  @CallSuper
  public void unbind() {
    StatsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The field is cleared first; the local copy is then used to null each view field.
    this.target = null;

    // Nulling drops the fragment's references to the destroyed view hierarchy; code that reads
    // these fields after onDestroyView sees null.
    target.title1 = null;
    target.title2 = null;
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
    target.statsLayout = null;
    target.statsDistance = null;
    target.statsTime = null;
    target.statsAvgspeed = null;
    target.statsMaxspeed = null;
    target.statsTimeStopped = null;
    target.statsTimeBarking = null;
    target.statsTimeRunning = null;
    target.deviceId = null;
    target.animalIcon = null;
    target.animalText = null;
    target.batteryImage = null;
    target.rfsignalImage = null;
    target.gpsImage = null;
    target.barkImage = null;
    target.timesLayout1 = null;
    target.timesLayout2 = null;
  }
}
