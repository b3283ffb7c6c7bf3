package cz.rentalio.dogtrace.gps.mainui.utils;

import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

/**
 * Scrolls a ScrollView to a view once that view has been laid out, then flashes the foreground of
 * a second view to draw the eye. The layout listener drives the sequence: after 300 ms it
 * smooth-scrolls, and after another 500 ms the highlight starts.
 */
public class Highlight {

    private ScrollView scrollview;

    public Highlight(ScrollView scrollView) {
        this.scrollview = scrollView;
    }

    public void listenToScroll(View view, View indicatingView) {

        view.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

            public void onGlobalLayout() {
                // The listener removes itself on the first layout pass, so the scroll and flash
                // happen once per listenToScroll call.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                indicatingView.postDelayed(() -> {
                    // view.getTop() is measured within the view's parent, so the target is correct
                    // when the view sits directly in the scroll content.
                    scrollview.smoothScrollTo(0, view.getTop());
                    indicatingView.postDelayed(() -> {
                        highlightView(indicatingView);
                    }, 500);
                }, 300);
            }
        });
    }

    private void highlightView(View view) {
        // getForeground exists only from API 23, so older devices skip the flash.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        // The foreground must be a TransitionDrawable, or this cast throws.
        TransitionDrawable drawable = (TransitionDrawable) view.getForeground();
        new Thread(()-> {
            // There are two forward-and-back cycles of 100 ms each, about 400 ms in all. The
            // drawable calls are posted to the view's thread while this thread only sleeps.
            for (int i = 0; i < 2; i++) {
                try {
                    view.post(() -> drawable.startTransition(100));
                    Thread.sleep(100);
                    view.post(() -> drawable.reverseTransition(100));
                    Thread.sleep(100);
                } catch(Exception e) {}
            }
        }).start();
    }
}
