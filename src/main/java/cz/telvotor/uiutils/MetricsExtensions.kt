/*
 * Converts numbers from dp or sp to pixels using the system display metrics, not any context's.
 */
package cz.telvotor.uiutils

import android.content.res.Resources
import android.util.TypedValue

val Float.dp: Float get() = convertTo(TypedValue.COMPLEX_UNIT_DIP)
/**
 * Int results truncate: 3 dp at density 2.625 gives 7.875, returned as 7.
 */
val Int.dp: Int get() = convertTo(TypedValue.COMPLEX_UNIT_DIP).toInt()
val Float.sp: Float get() = convertTo(TypedValue.COMPLEX_UNIT_SP)
val Int.sp: Int get() = convertTo(TypedValue.COMPLEX_UNIT_SP).toInt()

private fun Number.convertTo(unit: Int): Float {
    val value = toFloat()
    return TypedValue.applyDimension(unit, value, Resources.getSystem().displayMetrics)
}
