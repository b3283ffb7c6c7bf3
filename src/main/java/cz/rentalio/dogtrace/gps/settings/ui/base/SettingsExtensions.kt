/*
 * Sets up a settings activity on API 28 and above to draw edge to edge behind transparent status
 * and navigation bars. It then pads the toolbar's top and an optional scroll view's bottom by the
 * system window insets.
 */
package cz.rentalio.dogtrace.gps.settings.ui.base

import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import cz.telvotor.uiutils.window.setLightStatusBar
import cz.rentalio.dogtrace.gps.R

fun configSettingsBaseActivity(activity: SettingsBaseActivity) {
    activity.run {
        // The guard is at P because navigationBarDividerColor exists only from API 28.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Draw behind the transparent system bars; the insets are applied as padding below
            window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)
            window.statusBarColor = Color.TRANSPARENT
            setLightStatusBar(true)
            window.navigationBarDividerColor = Color.parseColor("#55dbdbdb")
            window.navigationBarColor = Color.TRANSPARENT
            val view = window.decorView.findViewById(android.R.id.content) as ViewGroup
            // This lookup happens once, before the listener is attached, and gives null when
            // R.id.scrollview is absent, in which case the bottom padding is skipped.
            val scrollView = findViewById(R.id.scrollview) as ViewGroup?
            ViewCompat.setOnApplyWindowInsetsListener(view) { _, insets ->
                val head = findViewById(R.id.toolbar) as View
                // Only the top padding changes, so the toolbar's content sits below the status
                // bar.
                head.setPadding(head.paddingLeft, insets.systemWindowInsetTop, head.paddingRight, head.paddingBottom)
                if (scrollView != null) (scrollView as View).setPadding(scrollView.paddingLeft, scrollView.paddingTop, scrollView.paddingRight, insets.systemWindowInsetBottom)
                // Consuming the insets keeps views further down the tree from applying them again.
                insets.consumeSystemWindowInsets()
            }
        }
    }
}
