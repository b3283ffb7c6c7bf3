/*
 * Connects a CompassFragment to the views of its inflated layout, then later disconnects it. The
 * constructor looks up each view by resource id inside the source view and writes it straight into
 * a field of the target fragment. unbind() reverses this by nulling each of those fields and
 * dropping the target. The calls must come in that order: construction fills the fragment's view
 * fields, and unbind() can succeed only once after that, because a second call throws. Both
 * methods are marked for the UI thread.
 */
package cz.rentalio.dogtrace.gps.main_fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cz.rentalio.dogtrace.gps.R;

/**
 * Unbinder lets the fragment's owner hold this object and call unbind() without knowing which
 * fields it touches.
 */
public class CompassFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields this object fills. It stays non-null from construction until the first
   * unbind(), and the null value is what marks the bindings as cleared.
   */
  private CompassFragment target;

  /**
   * The source must contain every id used below with a matching view type. Each lookup throws
   * IllegalStateException if the id is missing or the cast fails. Fields assigned before the
   * failing lookup stay set on the fragment.
   */
  @UiThread
  public CompassFragment_ViewBinding(CompassFragment target, View source) {
    this.target = target;

    // The quoted string only names the field in the error message that is raised when the view is
    // missing. It has no effect on which view is found.
    target.change_compass_size_button = Utils.findRequiredViewAsType(source, R.id.change_compass_size_button, "field 'change_compass_size_button'", ImageButton.class);
    target.check_all_button = Utils.findRequiredViewAsType(source, R.id.check_all_button, "field 'check_all_button'", ImageButton.class);
    // Field names do not always follow the ids. compassDial comes from main_image_dial, and
    // arrowView through arrowView13 come from main_image_hands through main_image_hands13, so
    // arrowView2 is main_image_hands2.
    target.compassDial = Utils.findRequiredViewAsType(source, R.id.main_image_dial, "field 'compassDial'", ImageView.class);
    target.arrowView = Utils.findRequiredViewAsType(source, R.id.main_image_hands, "field 'arrowView'", ImageView.class);
    target.arrowView2 = Utils.findRequiredViewAsType(source, R.id.main_image_hands2, "field 'arrowView2'", ImageView.class);
    target.arrowView3 = Utils.findRequiredViewAsType(source, R.id.main_image_hands3, "field 'arrowView3'", ImageView.class);
    target.arrowView4 = Utils.findRequiredViewAsType(source, R.id.main_image_hands4, "field 'arrowView4'", ImageView.class);
    target.arrowView5 = Utils.findRequiredViewAsType(source, R.id.main_image_hands5, "field 'arrowView5'", ImageView.class);
    target.arrowView6 = Utils.findRequiredViewAsType(source, R.id.main_image_hands6, "field 'arrowView6'", ImageView.class);
    target.arrowView7 = Utils.findRequiredViewAsType(source, R.id.main_image_hands7, "field 'arrowView7'", ImageView.class);
    target.arrowView8 = Utils.findRequiredViewAsType(source, R.id.main_image_hands8, "field 'arrowView8'", ImageView.class);
    target.arrowView9 = Utils.findRequiredViewAsType(source, R.id.main_image_hands9, "field 'arrowView9'", ImageView.class);
    target.arrowView10 = Utils.findRequiredViewAsType(source, R.id.main_image_hands10, "field 'arrowView10'", ImageView.class);
    target.arrowView11 = Utils.findRequiredViewAsType(source, R.id.main_image_hands11, "field 'arrowView11'", ImageView.class);
    target.arrowView12 = Utils.findRequiredViewAsType(source, R.id.main_image_hands12, "field 'arrowView12'", ImageView.class);
    target.arrowView13 = Utils.findRequiredViewAsType(source, R.id.main_image_hands13, "field 'arrowView13'", ImageView.class);
    target.arrowOverlay = Utils.findRequiredViewAsType(source, R.id.main_image_overlay, "field 'arrowOverlay'", ImageView.class);
    target.mainHands = Utils.findRequiredViewAsType(source, R.id.main_hands, "field 'mainHands'", RelativeLayout.class);
    // rl_compass is bound from compas_relative_view, while compasRelativeViewParent is its own
    // separate id. Search by id, not by field name, when editing the layout.
    target.rl_compass = Utils.findRequiredViewAsType(source, R.id.compas_relative_view, "field 'rl_compass'", RelativeLayout.class);
    target.compasRelativeViewParent = Utils.findRequiredViewAsType(source, R.id.compas_relative_view_parent, "field 'compasRelativeViewParent'", RelativeLayout.class);
    target.listView_animals = Utils.findRequiredViewAsType(source, R.id.listview_animals, "field 'listView_animals'", ListView.class);
    target.compasListProgressRing = Utils.findRequiredViewAsType(source, R.id.compasListProgressRing, "field 'compasListProgressRing'", ProgressBar.class);
    target.compasListErrorTextView = Utils.findRequiredViewAsType(source, R.id.compasListErrorTextView, "field 'compasListErrorTextView'", TextView.class);
    target.compas_relative = Utils.findRequiredViewAsType(source, R.id.compas_relative, "field 'compas_relative'", LinearLayout.class);
    // Each of the 13 hands ids has an "unavailable" image and a layout bound in pairs, from
    // main_image_hands_unavailable/main_image_hands_layout up to the hands13 pair.
    target.mainImageHandsUnavailable = Utils.findRequiredViewAsType(source, R.id.main_image_hands_unavailable, "field 'mainImageHandsUnavailable'", ImageView.class);
    target.mainImageHandsLayout = Utils.findRequiredViewAsType(source, R.id.main_image_hands_layout, "field 'mainImageHandsLayout'", RelativeLayout.class);
    target.mainImageHands2Unavailable = Utils.findRequiredViewAsType(source, R.id.main_image_hands2_unavailable, "field 'mainImageHands2Unavailable'", ImageView.class);
    target.mainImageHands2Layout = Utils.findRequiredViewAsType(source, R.id.main_image_hands2_layout, "field 'mainImageHands2Layout'", RelativeLayout.class);
    target.mainImageHands3Unavailable = Utils.findRequiredViewAsType(source, R.id.main_image_hands3_unavailable, "field 'mainImageHands3Unavailable'", ImageView.class);
    target.mainImageHands3Layout = Utils.findRequiredViewAsType(source, R.id.main_image_hands3_layout, "field 'mainImageHands3Layout'", RelativeLayout.class);
    target.mainImageHands4Unavailable = Utils.findRequiredViewAsType(source, R.id.main_image_hands4_unavailable, "field 'mainImageHands4Unavailable'", ImageView.class);
    target.mainImageHands4Layout = Utils.findRequiredViewAsType(source, R.id.main_image_hands4_layout, "field 'mainImageHands4Layout'", RelativeLayout.class);
    target.mainImageHands5Unavailable = Utils.findRequiredViewAsType(source, R.id.main_image_hands5_unavailable, "field 'mainImageHands5Unavailable'", ImageView.class);
    target.mainImageHands5Layout = Utils.findRequiredViewAsType(source, R.id.main_image_hands5_layout, "field 'mainImageHands5Layout'", RelativeLayout.class);
    target.mainImageHands6Unavailable = Utils.findRequiredViewAsType(source, R.id.main_image_hands6_unavailable, "field 'mainImageHands6Unavailable'", ImageView.class);
    target.mainImageHands6Layout = Utils.findRequiredViewAsType(source, R.id.main_image_hands6_layout, "field 'mainImageHands6Layout'", RelativeLayout.class);
    target.mainImageHands7Unavailable = Utils.findRequiredViewAsType(source, R.id.main_image_hands7_unavailable, "field 'mainImageHands7Unavailable'", ImageView.class);
    target.mainImageHands7Layout = Utils.findRequiredViewAsType(source, R.id.main_image_hands7_layout, "field 'mainImageHands7Layout'", RelativeLayout.class);
    target.mainImageHands8Unavailable = Utils.findRequiredViewAsType(source, R.id.main_image_hands8_unavailable, "field 'mainImageHands8Unavailable'", ImageView.class);
    target.mainImageHands8Layout = Utils.findRequiredViewAsType(source, R.id.main_image_hands8_layout, "field 'mainImageHands8Layout'", RelativeLayout.class);
    target.mainImageHands9Unavailable = Utils.findRequiredViewAsType(source, R.id.main_image_hands9_unavailable, "field 'mainImageHands9Unavailable'", ImageView.class);
    target.mainImageHands9Layout = Utils.findRequiredViewAsType(source, R.id.main_image_hands9_layout, "field 'mainImageHands9Layout'", RelativeLayout.class);
    target.mainImageHands10Unavailable = Utils.findRequiredViewAsType(source, R.id.main_image_hands10_unavailable, "field 'mainImageHands10Unavailable'", ImageView.class);
    target.mainImageHands10Layout = Utils.findRequiredViewAsType(source, R.id.main_image_hands10_layout, "field 'mainImageHands10Layout'", RelativeLayout.class);
    target.mainImageHands11Unavailable = Utils.findRequiredViewAsType(source, R.id.main_image_hands11_unavailable, "field 'mainImageHands11Unavailable'", ImageView.class);
    target.mainImageHands11Layout = Utils.findRequiredViewAsType(source, R.id.main_image_hands11_layout, "field 'mainImageHands11Layout'", RelativeLayout.class);
    target.mainImageHands12Unavailable = Utils.findRequiredViewAsType(source, R.id.main_image_hands12_unavailable, "field 'mainImageHands12Unavailable'", ImageView.class);
    target.mainImageHands12Layout = Utils.findRequiredViewAsType(source, R.id.main_image_hands12_layout, "field 'mainImageHands12Layout'", RelativeLayout.class);
    target.mainImageHands13Unavailable = Utils.findRequiredViewAsType(source, R.id.main_image_hands13_unavailable, "field 'mainImageHands13Unavailable'", ImageView.class);
    target.mainImageHands13Layout = Utils.findRequiredViewAsType(source, R.id.main_image_hands13_layout, "field 'mainImageHands13Layout'", RelativeLayout.class);
    // toolbar only needs to be some ViewGroup. toolbarBack and statusBar are looked up untyped, so
    // any View at those ids satisfies the binding.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", ViewGroup.class);
    target.toolbarBack = Utils.findRequiredView(source, R.id.toolbar_back, "field 'toolbarBack'");
    target.statusBar = Utils.findRequiredView(source, R.id.status_bar, "field 'statusBar'");
  }

  @Override
  @CallSuper
  public void unbind() {
    CompassFragment target = this.target;
    // Because target is nulled on the first call, any later call lands here and throws instead of
    // silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so even if a later line failed, the binding would
    // already count as cleared.
    this.target = null;

    // Nulling every view field means the fragment keeps no references into the layout it was bound
    // to. Code in CompassFragment that reads these fields after unbind() will see null.
    target.change_compass_size_button = null;
    target.check_all_button = null;
    target.compassDial = null;
    target.arrowView = null;
    target.arrowView2 = null;
    target.arrowView3 = null;
    target.arrowView4 = null;
    target.arrowView5 = null;
    target.arrowView6 = null;
    target.arrowView7 = null;
    target.arrowView8 = null;
    target.arrowView9 = null;
    target.arrowView10 = null;
    target.arrowView11 = null;
    target.arrowView12 = null;
    target.arrowView13 = null;
    target.arrowOverlay = null;
    target.mainHands = null;
    target.rl_compass = null;
    target.compasRelativeViewParent = null;
    target.listView_animals = null;
    target.compasListProgressRing = null;
    target.compasListErrorTextView = null;
    target.compas_relative = null;
    target.mainImageHandsUnavailable = null;
    target.mainImageHandsLayout = null;
    target.mainImageHands2Unavailable = null;
    target.mainImageHands2Layout = null;
    target.mainImageHands3Unavailable = null;
    target.mainImageHands3Layout = null;
    target.mainImageHands4Unavailable = null;
    target.mainImageHands4Layout = null;
    target.mainImageHands5Unavailable = null;
    target.mainImageHands5Layout = null;
    target.mainImageHands6Unavailable = null;
    target.mainImageHands6Layout = null;
    target.mainImageHands7Unavailable = null;
    target.mainImageHands7Layout = null;
    target.mainImageHands8Unavailable = null;
    target.mainImageHands8Layout = null;
    target.mainImageHands9Unavailable = null;
    target.mainImageHands9Layout = null;
    target.mainImageHands10Unavailable = null;
    target.mainImageHands10Layout = null;
    target.mainImageHands11Unavailable = null;
    target.mainImageHands11Layout = null;
    target.mainImageHands12Unavailable = null;
    target.mainImageHands12Layout = null;
    target.mainImageHands13Unavailable = null;
    target.mainImageHands13Layout = null;
    // The last three cleared fields match the last three bound in the constructor, so the set and
    // cleared lists have the same members.
    target.toolbar = null;
    target.toolbarBack = null;
    target.statusBar = null;
  }
}
