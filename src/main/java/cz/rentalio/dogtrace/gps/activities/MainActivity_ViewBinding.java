/*
 * Attaches MainActivity's view fields and click handlers to views found under a root view, and
 * detaches them again in unbind. The constructor looks up each required view by id, casts it to
 * the field's type and assigns it to the target. For a clickable view, it also keeps the view in a
 * private field and sets a DebouncingOnClickListener that forwards to a MainActivity handler.
 * unbind nulls every target field and removes each stored listener. It must come after the
 * constructor, and a second call throws.
 */
package cz.rentalio.dogtrace.gps.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cz.rentalio.dogtrace.gps.R;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound. unbind sets it to null, and that is how a repeated unbind is detected.
   */
  private MainActivity target;

  /**
   * Each field of this kind keeps a view that received a click listener, so unbind can remove that
   * listener after the target's fields are cleared.
   */
  private View view2131296759;

  private View view2131296758;

  private View view2131296757;

  private View view2131296567;

  private View view2131296663;

  private View view2131296666;

  private View view2131296385;

  private View view2131296603;

  private View view2131296387;

  private View view2131296389;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Uses the activity window's decor view as the search root, so each bound id has to be present
    // somewhere in the activity's window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    // Reused for every clickable view: the same instance is cast for the field, remembered for
    // unbind and given its listener.
    View view;
    target.loadingOverlay = Utils.findRequiredViewAsType(source, R.id.loading_overlay, "field 'loadingOverlay'", FrameLayout.class);
    target.trackPlayerTime = Utils.findRequiredViewAsType(source, R.id.track_player_time, "field 'trackPlayerTime'", TextView.class);
    target.trackPlayerDuration = Utils.findRequiredViewAsType(source, R.id.track_player_duration, "field 'trackPlayerDuration'", TextView.class);
    target.trackPlayerSeekbar = Utils.findRequiredViewAsType(source, R.id.track_player_seekbar, "field 'trackPlayerSeekbar'", SeekBar.class);
    target.snackbarView = Utils.findRequiredViewAsType(source, R.id.snackbar_view, "field 'snackbarView'", FrameLayout.class);
    target.trackPlayerSpeed = Utils.findRequiredViewAsType(source, R.id.track_player_speed, "field 'trackPlayerSpeed'", TextView.class);
    // The description string is used in the exception that Utils throws when the id is missing or
    // the view has the wrong type.
    view = Utils.findRequiredView(source, R.id.track_player_rewind, "field 'trackPlayerRewind' and method 'onTrackPlayerRewindClicked'");
    target.trackPlayerRewind = Utils.castView(view, R.id.track_player_rewind, "field 'trackPlayerRewind'", ImageButton.class);
    view2131296759 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTrackPlayerRewindClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.track_player_play, "field 'trackPlayerPlay' and method 'onTrackPlayerPlayClicked'");
    target.trackPlayerPlay = Utils.castView(view, R.id.track_player_play, "field 'trackPlayerPlay'", ImageButton.class);
    view2131296758 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam casts the clicked view to ImageButton because onTrackPlayerPlayClicked takes
        // that type. A mismatch raises an error that names the method and the parameter position.
        target.onTrackPlayerPlayClicked(Utils.castParam(p0, "doClick", 0, "onTrackPlayerPlayClicked", 0, ImageButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.track_player_forward, "field 'trackPlayerForward' and method 'onTrackPlayerForwardClicked'");
    target.trackPlayerForward = Utils.castView(view, R.id.track_player_forward, "field 'trackPlayerForward'", ImageButton.class);
    view2131296757 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTrackPlayerForwardClicked();
      }
    });
    target.contentFrame = Utils.findRequiredViewAsType(source, R.id.content_frame, "field 'contentFrame'", FrameLayout.class);
    target.animalListErrorText = Utils.findRequiredViewAsType(source, R.id.error_text, "field 'animalListErrorText'", TextView.class);
    target.animalsListview = Utils.findRequiredViewAsType(source, R.id.animals_listview, "field 'animalsListview'", ListView.class);
    target.animalsPopup = Utils.findRequiredViewAsType(source, R.id.animals_popup, "field 'animalsPopup'", ViewGroup.class);
    // more_button, dcontrol_left and dcontrol_right all route to onViewClicked. This one passes
    // the view cast to FrameLayout, and the two arrows pass the plain View.
    view = Utils.findRequiredView(source, R.id.more_button, "field 'moreButton' and method 'onViewClicked'");
    target.moreButton = Utils.castView(view, R.id.more_button, "field 'moreButton'", FrameLayout.class);
    view2131296567 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(Utils.castParam(p0, "doClick", 0, "onViewClicked", 0, FrameLayout.class));
      }
    });
    target.animalsPopupContent = Utils.findRequiredViewAsType(source, R.id.animals_popup_content, "field 'animalsPopupContent'", FrameLayout.class);
    target.bottomSheet = Utils.findRequiredViewAsType(source, R.id.bottom_sheet, "field 'bottomSheet'", LinearLayout.class);
    target.bottomSheetChild = Utils.findRequiredViewAsType(source, R.id.bottom_sheet_child, "field 'bottomSheetChild'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.show_compass, "field 'showCompass' and method 'onToolbarCompassButtonClicked'");
    target.showCompass = Utils.castView(view, R.id.show_compass, "field 'showCompass'", FrameLayout.class);
    view2131296663 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onToolbarCompassButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.show_list_button, "field 'showListButton' and method 'onListOfAnimalsClicked'");
    target.showListButton = Utils.castView(view, R.id.show_list_button, "field 'showListButton'", FrameLayout.class);
    view2131296666 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onListOfAnimalsClicked();
      }
    });
    target.mapBottomBarLayout = Utils.findRequiredViewAsType(source, R.id.map_bottom_bar_layout, "field 'mapBottomBarLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.dcontrol_button, "field 'dcontrolButton' and method 'onDcontrolClicked'");
    target.dcontrolButton = Utils.castView(view, R.id.dcontrol_button, "field 'dcontrolButton'", FrameLayout.class);
    view2131296385 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDcontrolClicked();
      }
    });
    target.playPopup = Utils.findRequiredViewAsType(source, R.id.play_popup, "field 'playPopup'", ViewGroup.class);
    target.dcontrolLayout = Utils.findRequiredViewAsType(source, R.id.dcontrol_layout, "field 'dcontrolLayout'", ViewGroup.class);
    target.dcontrolTabs = Utils.findRequiredViewAsType(source, R.id.dcontrol_tabs, "field 'dcontrolTabs'", TabLayout.class);
    target.dcontrolPager = Utils.findRequiredViewAsType(source, R.id.dcontrol_pager, "field 'dcontrolPager'", ViewPager.class);
    // No cast is needed here because separatorDcontrol is declared as a plain View.
    target.separatorDcontrol = Utils.findRequiredView(source, R.id.separator_dcontrol, "field 'separatorDcontrol'");
    view = Utils.findRequiredView(source, R.id.popup_overlay, "field 'popupOverlay' and method 'onPopupOverlayClicked'");
    target.popupOverlay = Utils.castView(view, R.id.popup_overlay, "field 'popupOverlay'", ImageButton.class);
    view2131296603 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPopupOverlayClicked();
      }
    });
    // Both arrow buttons hand the clicked view to onViewClicked unchanged, so the handler tells
    // them apart by the view it receives.
    view = Utils.findRequiredView(source, R.id.dcontrol_left, "field 'dcontrolLeft' and method 'onViewClicked'");
    target.dcontrolLeft = Utils.castView(view, R.id.dcontrol_left, "field 'dcontrolLeft'", ImageButton.class);
    view2131296387 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.dcontrol_right, "field 'dcontrolRight' and method 'onViewClicked'");
    target.dcontrolRight = Utils.castView(view, R.id.dcontrol_right, "field 'dcontrolRight'", ImageButton.class);
    view2131296389 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // Because target is cleared before the fields, a second call ends here instead of running the
    // cleanup again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these fields drops the activity's references to its views, so the views are no
    // longer reachable through the activity after unbind.
    target.loadingOverlay = null;
    target.trackPlayerTime = null;
    target.trackPlayerDuration = null;
    target.trackPlayerSeekbar = null;
    target.snackbarView = null;
    target.trackPlayerSpeed = null;
    target.trackPlayerRewind = null;
    target.trackPlayerPlay = null;
    target.trackPlayerForward = null;
    target.contentFrame = null;
    target.animalListErrorText = null;
    target.animalsListview = null;
    target.animalsPopup = null;
    target.moreButton = null;
    target.animalsPopupContent = null;
    target.bottomSheet = null;
    target.bottomSheetChild = null;
    target.showCompass = null;
    target.showListButton = null;
    target.mapBottomBarLayout = null;
    target.dcontrolButton = null;
    target.playPopup = null;
    target.dcontrolLayout = null;
    target.dcontrolTabs = null;
    target.dcontrolPager = null;
    target.separatorDcontrol = null;
    target.popupOverlay = null;
    target.dcontrolLeft = null;
    target.dcontrolRight = null;

    // The anonymous listeners capture target, so they are removed from the stored views to end the
    // views' references back to the activity.
    view2131296759.setOnClickListener(null);
    view2131296759 = null;
    view2131296758.setOnClickListener(null);
    view2131296758 = null;
    view2131296757.setOnClickListener(null);
    view2131296757 = null;
    view2131296567.setOnClickListener(null);
    view2131296567 = null;
    view2131296663.setOnClickListener(null);
    view2131296663 = null;
    view2131296666.setOnClickListener(null);
    view2131296666 = null;
    view2131296385.setOnClickListener(null);
    view2131296385 = null;
    view2131296603.setOnClickListener(null);
    view2131296603 = null;
    view2131296387.setOnClickListener(null);
    view2131296387 = null;
    view2131296389.setOnClickListener(null);
    view2131296389 = null;
  }
}
