/*
 * Measures a frame layout with its height capped at 160.dp.
 */
package cz.rentalio.dogtrace.gps.mainui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import cz.telvotor.uiutils.dp

/**
 * Frame layout whose height is limited to 160 dp.
 */
class MaxHeightFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The parent's height spec is replaced, not merged. An exact 300 dp offer becomes at most
        // 160 dp, while content that needs 100 dp still measures 100 dp.
        var height = View.MeasureSpec.makeMeasureSpec(160.dp, View.MeasureSpec.AT_MOST)
        super.onMeasure(widthMeasureSpec, height)
    }
}
