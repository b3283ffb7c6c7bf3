/*
 * Wires the stats screen's views into a HunterStatsFragment and releases them again. The
 * constructor looks up each view by its resource id in the inflated source view and stores it
 * straight into the fragment's package-visible fields, so the fragment can use them as soon as
 * construction returns. unbind clears the same fields and drops the fragment reference, and may
 * run only once after the constructor; after it, the fragment holds no view references while its
 * view hierarchy is gone.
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

public class HunterStatsFragment_ViewBinding implements Unbinder {

    /**
     * Fragment whose fields receive the views; unbind sets it to null, which is how a second
     * unbind call is detected.
     */
    private HunterStatsFragment target;

    /**
     * Each lookup is required: ButterKnife's Utils throws IllegalStateException naming the field
     * when an id is missing from the layout. The typed lookups also fail if the view is not of the
     * requested class, so a layout change surfaces here rather than as a later null dereference.
     */
    public HunterStatsFragment_ViewBinding(HunterStatsFragment target, View source) {
        this.target = target;

        target.oldVersion = Utils.findRequiredViewAsType(source, R.id.old_version, "field 'oldVersion'", TextView.class);
        target.animalIcon = Utils.findRequiredViewAsType(source, R.id.animal_icon, "field 'animalIcon'", ImageView.class);
        target.animalText = Utils.findRequiredViewAsType(source, R.id.animal_text, "field 'animalText'", TextView.class);
        target.batteryImage = Utils.findRequiredViewAsType(source, R.id.battery_image, "field 'batteryImage'", ImageView.class);
        target.gpsImage = Utils.findRequiredViewAsType(source, R.id.gps_image, "field 'gpsImage'", ImageView.class);
        target.title2 = Utils.findRequiredViewAsType(source, R.id.title2, "field 'title2'", TextView.class);
        target.title3 = Utils.findRequiredViewAsType(source, R.id.title3, "field 'title3'", TextView.class);
        target.infoState = Utils.findRequiredViewAsType(source, R.id.info_state, "field 'infoState'", TextView.class);
        target.infoCompass = Utils.findRequiredViewAsType(source, R.id.info_compass, "field 'infoCompass'", TextView.class);
        target.infoSpeed = Utils.findRequiredViewAsType(source, R.id.info_speed, "field 'infoSpeed'", TextView.class);
        target.infoElevation = Utils.findRequiredViewAsType(source, R.id.info_elevation, "field 'infoElevation'", TextView.class);
        target.infoLat = Utils.findRequiredViewAsType(source, R.id.info_lat, "field 'infoLat'", TextView.class);
        target.infoLong = Utils.findRequiredViewAsType(source, R.id.info_long, "field 'infoLong'", TextView.class);
        target.infoBattery = Utils.findRequiredViewAsType(source, R.id.info_battery, "field 'infoBattery'", TextView.class);
        target.infoGpsaccuracy = Utils.findRequiredViewAsType(source, R.id.info_gpsaccuracy, "field 'infoGpsaccuracy'", TextView.class);
        target.deviceId = Utils.findRequiredViewAsType(source, R.id.device_id, "field 'deviceId'", TextView.class);
        target.statusLayout = Utils.findRequiredViewAsType(source, R.id.status_layout, "field 'statusLayout'", LinearLayout.class);
        target.scrollview = Utils.findRequiredViewAsType(source, R.id.scrollview, "field 'scrollview'", ScrollView.class);
        target.statsLayoutActual = Utils.findRequiredViewAsType(source, R.id.stats_layout_actual, "field 'statsLayoutActual'", ViewGroup.class);
        target.statsLayoutActualContent = Utils.findRequiredViewAsType(source, R.id.stats_layout_actual_content, "field 'statsLayoutActualContent'", ViewGroup.class);
        target.statsDistanceC = Utils.findRequiredViewAsType(source, R.id.stats_distance_c, "field 'statsDistanceC'", TextView.class);
        target.statsTimeC = Utils.findRequiredViewAsType(source, R.id.stats_time_c, "field 'statsTimeC'", TextView.class);
        target.statsAvgspeedC = Utils.findRequiredViewAsType(source, R.id.stats_avgspeed_c, "field 'statsAvgspeedC'", TextView.class);
        target.statsMaxspeedC = Utils.findRequiredViewAsType(source, R.id.stats_maxspeed_c, "field 'statsMaxspeedC'", TextView.class);
        // These two are fetched untyped as plain View, so any view class may carry these ids in
        // the layout.
        target.coordinates = Utils.findRequiredView(source, R.id.coordinates, "field 'coordinates'");
        target.coordinatesIcon = Utils.findRequiredView(source, R.id.coordinates_icon, "field 'coordinatesIcon'");
    }

    @Override
    public void unbind() {
        // The local copy lets the target field be cleared first while the fields below are still
        // reached through it.
        HunterStatsFragment target = this.target;
        // A second unbind fails loudly instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Every field set by the constructor is cleared here, so a field added to one list has to
        // be added to the other as well.
        target.oldVersion = null;
        target.animalIcon = null;
        target.animalText = null;
        target.batteryImage = null;
        target.gpsImage = null;
        target.title2 = null;
        target.title3 = null;
        target.infoState = null;
        target.infoCompass = null;
        target.infoSpeed = null;
        target.infoElevation = null;
        target.infoLat = null;
        target.infoLong = null;
        target.infoBattery = null;
        target.infoGpsaccuracy = null;
        target.deviceId = null;
        target.statusLayout = null;
        target.scrollview = null;
        target.statsLayoutActual = null;
        target.statsLayoutActualContent = null;
        target.statsDistanceC = null;
        target.statsTimeC = null;
        target.statsAvgspeedC = null;
        target.statsMaxspeedC = null;
        target.coordinates = null;
        target.coordinatesIcon = null;
    }
}
