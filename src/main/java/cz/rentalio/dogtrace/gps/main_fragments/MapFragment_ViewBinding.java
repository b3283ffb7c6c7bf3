/*
 * Connects a MapFragment to the views in its inflated layout. The constructor looks up each
 * required view and stores it in a field of the fragment. For three of those views it also
 * attaches debounced click listeners that forward to fragment methods, and keeps each such view in
 * a private field so unbind can detach the listener later. The constructor runs on the UI thread
 * once the layout exists. unbind may run once afterwards; a second call throws.
 */
package cz.rentalio.dogtrace.gps.main_fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.rentalio.dogtrace.gps.R;

public class MapFragment_ViewBinding implements Unbinder {
    /**
     * Fragment being bound. unbind sets it to null, and that is how a repeated unbind is detected.
     */
    private MapFragment target;

    /**
     * Each field named this way holds one view that received a click listener here, so unbind can
     * remove that listener without going through the fragment's fields.
     */
    private View view2131296738;

    private View view2131296741;

    private View view2131296315;

    @UiThread
    public MapFragment_ViewBinding(final MapFragment target, View source) {
        this.target = target;

        // A lookup throws an exception carrying the quoted description if the view is absent from
        // source. A layout change that drops one of these ids therefore fails during binding, not
        // later through a null field.
        target.contentOffsetMap = Utils.findRequiredView(source, R.id.content_offset_map, "field 'contentOffsetMap'");
        target.contentOffset = Utils.findRequiredView(source, R.id.content_offset, "field 'contentOffset'");
        // This view is both stored in a field and given a click handler, so the description names
        // both for the error message.
        View view = Utils.findRequiredView(source, R.id.toast_offline_error, "field 'toastOfflineError' and method 'openMaps'");
        target.toastOfflineError = view;
        view2131296738 = view;
        // The debouncing listener ignores a click that arrives before an earlier handled click has
        // been released on the main thread, so a quick double tap calls openMaps once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.openMaps();
            }
        });
        view = Utils.findRequiredView(source, R.id.toast_track_saved, "field 'toastTrackSaved' and method 'openTracks'");
        target.toastTrackSaved = view;
        view2131296741 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.openTracks();
            }
        });
        // The AsType variant also checks the found view against the given class and throws if the
        // layout holds a different type.
        target.zoomButtons = Utils.findRequiredViewAsType(source, R.id.zoom_buttons, "field 'zoomButtons'", ViewGroup.class);
        target.mapButtonsFrame = Utils.findRequiredViewAsType(source, R.id.map_buttons_frame, "field 'mapButtonsFrame'", ViewGroup.class);
        target.mapButtonsFrameParent = Utils.findRequiredViewAsType(source, R.id.map_buttons_frame_parent, "field 'mapButtonsFrameParent'", ViewGroup.class);
        target.toolbarTrackTextTime = Utils.findRequiredViewAsType(source, R.id.toolbar_tracks_text_time, "field 'toolbarTrackTextTime'", TextView.class);
        target.trackPlayToolbar = Utils.findRequiredViewAsType(source, R.id.track_play_toolbar, "field 'trackPlayToolbar'", LinearLayout.class);
        target.toolbarTracksText = Utils.findRequiredViewAsType(source, R.id.toolbar_tracks_text, "field 'toolbarTracksText'", TextView.class);
        target.centerButton = Utils.findRequiredViewAsType(source, R.id.center_button, "field 'centerButton'", ImageButton.class);
        target.optimizeButton = Utils.findRequiredViewAsType(source, R.id.optimize_button, "field 'optimizeButton'", ImageButton.class);
        // The view is found untyped first so the same object can be kept for listener removal,
        // then cast separately for the typed field.
        view = Utils.findRequiredView(source, R.id.bluetooth_error, "field 'bluetoothError' and method 'bluetoothError'");
        target.bluetoothError = Utils.castView(view, R.id.bluetooth_error, "field 'bluetoothError'", FloatingActionButton.class);
        view2131296315 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.bluetoothError();
            }
        });
        target.noGpsWarning = Utils.findRequiredView(source, R.id.no_gps_error, "field 'noGpsWarning'");
        target.buttonsContentFrameChild = Utils.findRequiredViewAsType(source, R.id.buttons_content_frame_child, "field 'buttonsContentFrameChild'", ViewGroup.class);
        target.recButton = Utils.findRequiredViewAsType(source, R.id.rec_button, "field 'recButton'", ViewGroup.class);
        target.recText = Utils.findRequiredViewAsType(source, R.id.rec_text, "field 'recText'", TextView.class);
        target.compassTopPadding = Utils.findRequiredViewAsType(source, R.id.compass_top_padding, "field 'compassTopPadding'", Space.class);
        target.showIconsButton = Utils.findRequiredViewAsType(source, R.id.show_icons_button, "field 'showIconsButton'", FloatingActionButton.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // The field is copied to a local and cleared before the fragment's references are nulled,
        // so a second call sees null and throws.
        MapFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Nulling the fragment's view fields drops its references to the old view hierarchy while
        // the fragment object itself stays alive.
        target.contentOffsetMap = null;
        target.contentOffset = null;
        target.toastOfflineError = null;
        target.toastTrackSaved = null;
        target.zoomButtons = null;
        target.mapButtonsFrame = null;
        target.mapButtonsFrameParent = null;
        target.toolbarTrackTextTime = null;
        target.trackPlayToolbar = null;
        target.toolbarTracksText = null;
        target.centerButton = null;
        target.optimizeButton = null;
        target.bluetoothError = null;
        target.noGpsWarning = null;
        target.buttonsContentFrameChild = null;
        target.recButton = null;
        target.recText = null;
        target.compassTopPadding = null;
        target.showIconsButton = null;

        // Listeners are detached through the remembered views, because the fragment fields were
        // already nulled above.
        view2131296738.setOnClickListener(null);
        view2131296738 = null;
        view2131296741.setOnClickListener(null);
        view2131296741 = null;
        view2131296315.setOnClickListener(null);
        view2131296315 = null;
    }
}
