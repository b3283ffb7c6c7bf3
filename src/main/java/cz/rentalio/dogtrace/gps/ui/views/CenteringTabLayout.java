/*
 * A TabLayout that, after every layout pass, pads its tab strip so the first and last tabs can
 * scroll to the horizontal centre, and that ignores over-scroll callbacks.
 */
package cz.rentalio.dogtrace.gps.ui.views;

import android.content.Context;
import com.google.android.material.tabs.TabLayout;
import androidx.core.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class CenteringTabLayout extends TabLayout {
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        try {
            View tabChild0 = ((ViewGroup) getChildAt(0)).getChildAt(0);
            View tabChildLast = ((ViewGroup) getChildAt(0)).getChildAt(((ViewGroup) getChildAt(0)).getChildCount() - 1);
            // Start padding is half the view width minus half the first tab's width, and end
            // padding the same for the last tab: a 1000 px view with a 200 px first tab gets 400
            // px, putting that tab's centre at 500.
            ViewCompat.setPaddingRelative(getChildAt(0), getWidth() / 2 - tabChild0.getWidth() / 2, 0, getWidth() / 2 - tabChildLast.getWidth() / 2, 0);
        } catch (Exception ex) { }
    }

    public CenteringTabLayout(Context context) {
        super(context);
    }
    public CenteringTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public CenteringTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onOverScrolled(int x, int y, boolean clampedX, boolean clampedY) {
        // do nothing
    }
}
