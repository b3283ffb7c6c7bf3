/*
 * Connects a GoogleMapFragment to its layout and routes button taps to the fragment's handler
 * methods. The constructor first runs the parent binding with the same target and source. It then
 * stores views in the fragment's fields and attaches debouncing click listeners that call the
 * fragment's handlers. Views that get a listener are also kept in this object's own fields, so
 * that unbind() can detach those listeners later. unbind() clears the fragment's fields, removes
 * every listener, nulls the kept views, and only then runs the parent's unbind(). Calling it a
 * second time throws.
 */
package cz.rentalio.dogtrace.gps.main_fragments;

import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.pengrad.mapscaleview.MapScaleView;

import cz.rentalio.dogtrace.gps.R;

public class GoogleMapFragment_ViewBinding extends MapFragment_ViewBinding {
  /**
   * Typed reference to the fragment, used to detect a repeated unbind(). It is null after the
   * first unbind().
   */
  private GoogleMapFragment target;

  /**
   * Each of these fields holds a view that received a click listener, so unbind() can reach it to
   * detach the listener. All are null after unbind().
   */
  private View compassIconView;
  private View zoomInView;
  private View zoomOutView;
  private View toolbarTracksBackView;
  private View toolbarChangeMapButtonView;
  private View showInfoButtonView;
  private View showIconsButtonView;
  private View centerButtonView;
  private View optimizeButtonView;
  private View recButtonView;

  /**
   * Any id missing from the source, or any view of the wrong type, throws IllegalStateException.
   * Listeners and fields set before the failing lookup remain in place.
   */
  @UiThread
  public GoogleMapFragment_ViewBinding(final GoogleMapFragment target, View source) {
    // The parent binding runs before anything here, so its bindings already exist when this
    // subclass adds its own.
    super(target, source);

    this.target = target;

    // Reused scratch variable for each view that needs both a field and a listener, or only a
    // listener.
    View view;
    // The view is looked up once untyped, then cast for the field. The same instance gets the
    // listener, so the field and the click target are always the same view.
    view = Utils.findRequiredView(source, R.id.compass_icon, "field 'compassIcon' and method 'ooCompassIconClicked'");
    target.compassIcon = Utils.castView(view, R.id.compass_icon, "field 'compassIcon'", ImageView.class);
    compassIconView = view;
    // DebouncingOnClickListener drops further clicks until the main thread re-enables it, so a
    // fast double tap calls the handler only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // ooCompassIconClicked is called exactly as named on the fragment. Renaming it there
        // requires the same change here.
        target.ooCompassIconClicked();
      }
    });
    target.scaleView = Utils.findRequiredViewAsType(source, R.id.scaleView, "field 'scaleView'", MapScaleView.class);
    view = Utils.findRequiredView(source, R.id.zoom_in_button, "field 'zoomIn' and method 'onZoomInButtonClicked'");
    target.zoomIn = Utils.castView(view, R.id.zoom_in_button, "field 'zoomIn'", ImageButton.class);
    zoomInView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onZoomInButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.zoom_out_button, "field 'zoomOut' and method 'onZoomOutButtonClicked'");
    target.zoomOut = Utils.castView(view, R.id.zoom_out_button, "field 'zoomOut'", ImageButton.class);
    zoomOutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onZoomOutButtonClicked();
      }
    });
    target.buttonsContentFrame = Utils.findRequiredViewAsType(source, R.id.buttons_content_frame, "field 'buttonsContentFrame'", FrameLayout.class);
    target.buttonsContentFrameChild = Utils.findRequiredViewAsType(source, R.id.buttons_content_frame_child, "field 'buttonsContentFrameChild'", FrameLayout.class);
    // statusBar is bound untyped, so any View at R.id.status_bar is accepted.
    target.statusBar = Utils.findRequiredView(source, R.id.status_bar, "field 'statusBar'");
    view = Utils.findRequiredView(source, R.id.toolbar_tracks_back, "field 'toolbarTracksBack' and method 'backToTracks'");
    target.toolbarTracksBack = Utils.castView(view, R.id.toolbar_tracks_back, "field 'toolbarTracksBack'", ImageButton.class);
    toolbarTracksBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backToTracks();
      }
    });
    target.changeCompassSizeButton = Utils.findRequiredViewAsType(source, R.id.change_compass_size_button, "field 'changeCompassSizeButton'", ImageButton.class);
    // toolbar must be a LinearLayout here, unlike the plain ViewGroup required of the toolbar id
    // in the compass binding.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.toolbar_change_map_button, "field 'toolbarChangeMapButton' and method 'onToolbarChangeMapButtonClicked'");
    target.toolbarChangeMapButton = Utils.castView(view, R.id.toolbar_change_map_button, "field 'toolbarChangeMapButton'", FloatingActionButton.class);
    toolbarChangeMapButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onToolbarChangeMapButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.show_info_button, "field 'showInfoButton' and method 'onInfoButtonClicked'");
    target.showInfoButton = Utils.castView(view, R.id.show_info_button, "field 'showInfoButton'", FloatingActionButton.class);
    showInfoButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInfoButtonClicked();
      }
    });
    // Only a listener is attached here. No GoogleMapFragment field is set, and the view is kept
    // only in showIconsButtonView for unbind().
    view = Utils.findRequiredView(source, R.id.show_icons_button, "method 'showIconsButton'");
    showIconsButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showIconsButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.center_button, "method 'onCenterButtonClicked'");
    centerButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCenterButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.optimize_button, "method 'onOptimizeButtonClicked'");
    optimizeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOptimizeButtonClicked();
      }
    });
    // The rec_button tap calls onRecuButtonClick. This is the last binding, and recButtonView is
    // the last listener removed in unbind().
    view = Utils.findRequiredView(source, R.id.rec_button, "method 'onRecuButtonClick'");
    recButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRecuButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    GoogleMapFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is nulled before any other clearing, so a second call fails at the check above
    // instead of reaching the kept views, which are already null.
    this.target = null;

    target.compassIcon = null;
    target.scaleView = null;
    target.zoomIn = null;
    target.zoomOut = null;
    target.buttonsContentFrame = null;
    target.buttonsContentFrameChild = null;
    target.statusBar = null;
    target.toolbarTracksBack = null;
    target.changeCompassSizeButton = null;
    target.toolbar = null;
    target.toolbarChangeMapButton = null;
    target.showInfoButton = null;

    // Each listener is detached before the kept view is dropped. After that, the view no longer
    // holds a listener that refers back to the fragment.
    compassIconView.setOnClickListener(null);
    compassIconView = null;
    zoomInView.setOnClickListener(null);
    zoomInView = null;
    zoomOutView.setOnClickListener(null);
    zoomOutView = null;
    toolbarTracksBackView.setOnClickListener(null);
    toolbarTracksBackView = null;
    toolbarChangeMapButtonView.setOnClickListener(null);
    toolbarChangeMapButtonView = null;
    showInfoButtonView.setOnClickListener(null);
    showInfoButtonView = null;
    showIconsButtonView.setOnClickListener(null);
    showIconsButtonView = null;
    centerButtonView.setOnClickListener(null);
    centerButtonView = null;
    optimizeButtonView.setOnClickListener(null);
    optimizeButtonView = null;
    recButtonView.setOnClickListener(null);
    recButtonView = null;

    // The parent unbind() runs last, after this class's own state is cleared. This is the reverse
    // of the constructor, where the parent binds first.
    super.unbind();
  }
}
