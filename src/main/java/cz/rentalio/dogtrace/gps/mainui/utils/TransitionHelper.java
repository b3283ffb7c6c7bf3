package cz.rentalio.dogtrace.gps.mainui.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Looper;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

/**
 * Helpers that animate view changes with android.transition. begin starts a delayed transition on
 * the given view's parent, so the visibility or layout change made right after it is animated. The
 * plain show and hide variants change visibility at once on the calling thread. The variants with
 * a duration post to the main looper, so they can be called from any thread but take effect later.
 * FloatAnimator wraps a ValueAnimator that runs between 0 and a value and reports each frame.
 */
public class TransitionHelper {

    public static void begin(View transitionRootView) {
        // The parent must be a ViewGroup, and this overload has no null check, unlike the one with
        // a duration.
        TransitionManager.beginDelayedTransition((ViewGroup) transitionRootView.getParent());
    }

    /**
     * A null view returns without animating anything.
     */
    public static void begin(View transitionRootView, int duration) {
        if (transitionRootView == null)
            return;
        TransitionManager.beginDelayedTransition((ViewGroup) transitionRootView.getParent(),
                getAutoTransition(duration));
    }

    private static AutoTransition getAutoTransition(int duration) {
        AutoTransition autoTransition = new AutoTransition();
        autoTransition.setDuration(duration);
        return autoTransition;
    }

    public static void hide(View view) {
        // The transition must begin before the visibility changes so it records the starting
        // state; reversing the order makes the change happen without animation.
        begin(view);
        view.setVisibility(View.GONE);
    }

    public static void show(View view) {
        begin(view);
        view.setVisibility(View.VISIBLE);
    }

    public static void hide(View view, int duration) {
        // The whole transition and the visibility change are posted together, so they stay in
        // order on the main thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            begin(view, duration);
            view.setVisibility(View.GONE);
        });
    }

    public static void show(View view, int duration) {
        new Handler(Looper.getMainLooper()).post(() -> {
            begin(view, duration);
            view.setVisibility(View.VISIBLE);
        });
    }

    public static void beginGroup(ViewGroup group) {
        TransitionManager.beginDelayedTransition(group);
    }

    public static void beginGroup(ViewGroup group, int duration) {
        TransitionManager.beginDelayedTransition(group, getAutoTransition(duration));
    }

    public static void updateVisibility(View view, boolean visible) {
        // Returns early when the state already matches. INVISIBLE counts as not visible, so
        // passing false for an INVISIBLE view leaves it INVISIBLE rather than making it GONE.
        if((view.getVisibility() == View.VISIBLE) == visible)
            return;
        if (visible) {
            show(view);
        } else {
            hide(view);
        }
    }

    public static void updateVisibility(View view, boolean visible, int duration) {
        if((view.getVisibility() == View.VISIBLE) == visible)
            return;
        if (visible) {
            show(view, duration);
        } else {
            hide(view, duration);
        }
    }

    /**
     * Animates from 0 up to value with deceleration when increase is true, and from value down to
     * 0 with acceleration otherwise. The animation doesn't run until start is called.
     */
    public static class FloatAnimator {

        private final ValueAnimator animator;

        public FloatAnimator(int duration, boolean increase, float value,
                             Listener listener, EndListener endListener) {
            animator = increase ? ValueAnimator.ofFloat(0, value)
                    : ValueAnimator.ofFloat(value, 0);
            animator.setDuration(duration);
            animator.setInterpolator(increase
                    ? new DecelerateInterpolator()
                    : new AccelerateInterpolator());
            animator.addUpdateListener(animation -> {
                // The animator was created with ofFloat, so each animated value is a Float. The
                // listener is required, while the end listener may be null.
                listener.onValueChanged((float)animation.getAnimatedValue());
            });
            if (endListener != null) {
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        endListener.onAnimationEnded();
                    }
                });
            }
        }

        public ValueAnimator getAnimator() {
            return animator;
        }

        public void start() {
            animator.start();
        }
    }

    public interface Listener {
        void onValueChanged(float value);
    }

    public interface EndListener {
        void onAnimationEnded();
    }
}
