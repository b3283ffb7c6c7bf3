package cz.rentalio.dogtrace.gps.mainui.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import cz.rentalio.dogtrace.gps.R;

/**
 * Fills the view holder's icon and circle fields from the inflated item view and nulls them again
 * on unbind. It fails if either id is missing or the view has the wrong type.
 */
public class GridSelectAdapter$ViewHolder_ViewBinding implements Unbinder {
  private GridSelectAdapter.ViewHolder target;

  @UiThread
  public GridSelectAdapter$ViewHolder_ViewBinding(GridSelectAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.icon = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
    target.circle = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.circle, "field 'circle'", ViewGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GridSelectAdapter.ViewHolder target = this.target;
    // The first unbind nulls target, so a second call throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.circle = null;
  }
}
