/*
 * Extends the MapFragment binding for OfflineMapFragment. The superclass constructor runs first
 * and binds the shared fields and listeners. This constructor then binds the zoom, compass,
 * map-change and loading views, and adds click handlers for further buttons. Several of those
 * buttons (show icons, center, optimize, rec) are already held in fields by the superclass, so
 * here they only receive listeners. unbind clears this class's fields and listeners, then calls
 * the superclass unbind, so one call releases both layers.
 */
package cz.rentalio.dogtrace.gps.main_fragments;

import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.rentalio.dogtrace.gps.R;

public class OfflineMapFragment_ViewBinding extends MapFragment_ViewBinding {
    /**
     * This field is separate from the superclass's private target, though it refers to the same
     * fragment. It gives typed access to OfflineMapFragment members and its own guard against a
     * repeated unbind.
     */
    private OfflineMapFragment target;

    private View view2131296787;

    private View view2131296788;

    private View view2131296368;

    private View view2131296745;

    private View view2131296664;

    private View view2131296348;

    private View view2131296587;

    private View view2131296665;

    private View view2131296749;

    private View view2131296613;

    @UiThread
    public OfflineMapFragment_ViewBinding(final OfflineMapFragment target, View source) {
        // This call has to come first. The superclass binds the shared fields, and
        // buttonsContentFrameChild, bound further down, overwrites one of them.
        super(target, source);

        this.target = target;

        // castView checks the found view against ImageButton. The field value is then kept as the
        // view whose listener unbind removes.
        target.zoomInButton = Utils.castView(Utils.findRequiredView(source, R.id.zoom_in_button, "field 'zoomInButton' and method 'onZoomInButtonClicked'"), R.id.zoom_in_button, "field 'zoomInButton'", ImageButton.class);
        view2131296787 = target.zoomInButton;
        target.zoomInButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onZoomInButtonClicked();
            }
        });
        target.zoomOutButton = Utils.castView(Utils.findRequiredView(source, R.id.zoom_out_button, "field 'zoomOutButton' and method 'onZoomOutButtonClicked'"), R.id.zoom_out_button, "field 'zoomOutButton'", ImageButton.class);
        view2131296788 = target.zoomOutButton;
        target.zoomOutButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onZoomOutButtonClicked();
            }
        });
        target.compassIcon = Utils.castView(Utils.findRequiredView(source, R.id.compass_icon, "field 'compassIcon' and method 'ooCompassIconClicked'"), R.id.compass_icon, "field 'compassIcon'", ImageView.class);
        view2131296368 = target.compassIcon;
        target.compassIcon.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.ooCompassIconClicked();
            }
        });
        // No listener is attached here, so no view is kept for it.
        target.loadingOverlay = Utils.findRequiredView(source, R.id.loading_overlay, "field 'loadingOverlay'");
        target.toolbarChangeMapButton = Utils.castView(Utils.findRequiredView(source, R.id.toolbar_change_map_button, "field 'toolbarChangeMapButton' and method 'onToolbarChangeMapButtonClicked'"), R.id.toolbar_change_map_button, "field 'toolbarChangeMapButton'", FloatingActionButton.class);
        view2131296745 = target.toolbarChangeMapButton;
        target.toolbarChangeMapButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onToolbarChangeMapButtonClicked();
            }
        });
        // Rebinds a field that the superclass already set as a ViewGroup. The same view is looked
        // up again and is now required to be a FrameLayout; otherwise binding throws.
        target.buttonsContentFrameChild = Utils.findRequiredViewAsType(source, R.id.buttons_content_frame_child, "field 'buttonsContentFrameChild'", FrameLayout.class);
        target.buttonsContentFrame = Utils.findRequiredViewAsType(source, R.id.buttons_content_frame, "field 'buttonsContentFrame'", FrameLayout.class);
        // Only the click handler is added here. The superclass sets the field for this view, which
        // is why the description names just the method.
        view2131296664 = Utils.findRequiredView(source, R.id.show_icons_button, "method 'showIconsButton'");
        view2131296664.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showIconsButton();
            }
        });
        // Like show_icons_button, center_button, optimize_button and rec_button are bound to
        // fields by the superclass and only get listeners here.
        view2131296348 = Utils.findRequiredView(source, R.id.center_button, "method 'onCenterButtonClicked'");
        view2131296348.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCenterButtonClicked();
            }
        });
        view2131296587 = Utils.findRequiredView(source, R.id.optimize_button, "method 'onOptimizeButtonClicked'");
        view2131296587.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onOptimizeButtonClicked();
            }
        });
        // One click runs both handlers: onViewClicked first, then onInfoButtonClicked.
        view2131296665 = Utils.findRequiredView(source, R.id.show_info_button, "method 'onViewClicked' and method 'onInfoButtonClicked'");
        view2131296665.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
                target.onInfoButtonClicked();
            }
        });
        view2131296749 = Utils.findRequiredView(source, R.id.toolbar_tracks_back, "method 'backToTracks'");
        view2131296749.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.backToTracks();
            }
        });
        view2131296613 = Utils.findRequiredView(source, R.id.rec_button, "method 'onRecuButtonClick'");
        view2131296613.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onRecuButtonClick();
            }
        });
    }

    @Override
    public void unbind() {
        // Same single-use guard as the superclass, applied to this class's own target field.
        OfflineMapFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.zoomInButton = null;
        target.zoomOutButton = null;
        target.compassIcon = null;
        target.loadingOverlay = null;
        target.toolbarChangeMapButton = null;
        // This field is nulled here and again by super.unbind, because both layers bind it.
        target.buttonsContentFrameChild = null;
        target.buttonsContentFrame = null;

        // Listeners set here are removed here, including those on views that the superclass also
        // holds in fields.
        view2131296787.setOnClickListener(null);
        view2131296787 = null;
        view2131296788.setOnClickListener(null);
        view2131296788 = null;
        view2131296368.setOnClickListener(null);
        view2131296368 = null;
        view2131296745.setOnClickListener(null);
        view2131296745 = null;
        view2131296664.setOnClickListener(null);
        view2131296664 = null;
        view2131296348.setOnClickListener(null);
        view2131296348 = null;
        view2131296587.setOnClickListener(null);
        view2131296587 = null;
        view2131296665.setOnClickListener(null);
        view2131296665 = null;
        view2131296749.setOnClickListener(null);
        view2131296749 = null;
        view2131296613.setOnClickListener(null);
        view2131296613 = null;
        // Called last, so the superclass clears the shared fields and its own three listeners. If
        // this class's guard throws, the superclass unbind is not reached.
        super.unbind();
    }
}
