/*
 * Binds the compass settings screen's views: the constructor looks up each view ID in the source
 * view and stores it in the matching package-visible field of the activity. unbind clears all of
 * those fields. The binding is single-use, because a second unbind throws.
 */
package cz.rentalio.dogtrace.gps.settings.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.rentalio.dogtrace.gps.R;
import cz.rentalio.dogtrace.gps.settings.views.SettingsButton;
import cz.rentalio.dogtrace.gps.settings.views.SettingsCheckbox;
import cz.rentalio.dogtrace.gps.settings.views.SettingsSeekbar;
import cz.rentalio.dogtrace.gps.settings.views.SettingsSwitch;

public class SettingsCompassActivity_ViewBinding implements Unbinder {
    private SettingsCompassActivity target;

    public SettingsCompassActivity_ViewBinding(SettingsCompassActivity target) {
        // Uses the window's decor view as the source, so the activity's layout must already be set
        // when this runs.
        this(target, target.getWindow().getDecorView());
    }

    public SettingsCompassActivity_ViewBinding(SettingsCompassActivity target,
                                               View source) {
        this.target = target;

        // findRequiredViewAsType throws if the ID is missing or the view has another type; the
        // quoted field name is used in that error message.
        target.sizeSeekbar = Utils.findRequiredViewAsType(source, R.id.size_seekbar, "field 'sizeSeekbar'", SettingsSeekbar.class);
        target.visibilitySwitch = Utils.findRequiredViewAsType(source, R.id.visiblity_swtich, "field 'visibilitySwitch'", SettingsSwitch.class);
        target.distanceCheckbox = Utils.findRequiredViewAsType(source, R.id.distance_checkbox, "field 'distanceCheckbox'", SettingsCheckbox.class);
        target.advancedGroup = Utils.findRequiredViewAsType(source, R.id.advanced_group, "field 'advancedGroup'", ViewGroup.class);
        target.carMode = Utils.findRequiredViewAsType(source, R.id.car_mode, "field 'carMode'", SettingsButton.class);
        target.calibrate = Utils.findRequiredViewAsType(source, R.id.calibrate, "field 'calibrate'", SettingsButton.class);
        target.scrollview = Utils.findRequiredViewAsType(source, R.id.scrollview, "field 'scrollview'", ScrollView.class);
    }

    @Override
    public void unbind() {
        SettingsCompassActivity target = this.target;
        // The cleared target marks the binding as spent, so calling unbind twice fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is dropped before the fields are nulled, so the binder no longer holds the
        // activity.
        this.target = null;

        target.sizeSeekbar = null;
        target.visibilitySwitch = null;
        target.distanceCheckbox = null;
        target.advancedGroup = null;
        target.carMode = null;
        target.calibrate = null;
        target.scrollview = null;
    }
}
