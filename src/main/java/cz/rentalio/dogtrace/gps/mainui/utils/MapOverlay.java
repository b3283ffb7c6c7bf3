package cz.rentalio.dogtrace.gps.mainui.utils;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import cz.rentalio.dogtrace.gps.mainui.MainActivity;
import cz.rentalio.dogtrace.gps.map.MapFragment;

/**
 * Base class for a panel laid over the map. The subclass supplies a layout id and reacts in
 * onShowed. init must come first, because it stores the map fragment and the container; until then
 * show and hide do nothing. show marks the overlay enabled and inflates the layout into the
 * container. hide animates the container's children away. When init is called again, for example
 * with a new fragment, an enabled overlay whose container is empty is inflated again without
 * animation.
 */
public abstract class MapOverlay {

    public abstract int getLayout();

    protected abstract void onShowed(View view, boolean animated);

    private MapFragment mapFragment;
    private ViewGroup overlayView;
    private boolean enabled = false;

    /**
     * Any child without the tag "toast" counts as a visible overlay; a null group, or one whose
     * children are all tagged "toast", gives false.
     */
    public static boolean isOverlayVisible(ViewGroup viewGroup) {
        if (viewGroup == null)
            return false;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            if (viewGroup.getChildAt(i).getTag() == null || !viewGroup.getChildAt(i).getTag().equals("toast")) {
                return true;
            }
        }
        return false;
    }

    public Context getContext() {
        if (mapFragment == null) {
            return null;
        }
        return mapFragment.getContext();
    }

    public void show() {
        if (overlayView != null && mapFragment != null) {
            enabled = true;
            // Because inflate is given a parent, the layout is attached and the parent is
            // returned, so onShowed receives the container rather than the layout's own root view.
            onShowed(mapFragment.getLayoutInflater().inflate(getLayout(), overlayView), true);
            refreshButtons();
        }
    }

    private void refreshButtons() {
        try {
            MainActivity activity = (MainActivity)getMapFragment().getActivity();
            new Handler().postDelayed(() -> {
            }, 200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hide() {
        if (overlayView != null && mapFragment != null) {
            enabled = false;
            // The transition starts on the container's parent and lasts 160 ms. It must begin
            // before removeAllViews so the removal is animated. Every child of the container is
            // removed, not only this overlay's views.
            TransitionHelper.begin(overlayView, 160);
            overlayView.removeAllViews();
            refreshButtons();
        }
    }

    protected MapFragment getMapFragment() {
        return mapFragment;
    }

    protected boolean isEnabled() {
        return enabled;
    }

    public void init(MapFragment mapFragment, ViewGroup overlayView) {
        this.mapFragment = mapFragment;
        this.overlayView = overlayView;
        // Re-inflates only if show was called before and nothing is in the new container yet,
        // passing animated=false so it appears without animation.
        if (overlayView.getChildCount() == 0 && isEnabled()) {
            onShowed(this.mapFragment.getLayoutInflater().inflate(getLayout(), overlayView), false);
        }
    }
}
