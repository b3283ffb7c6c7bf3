/*
 * Tints an ImageView's image one colour in all states, through ImageViewCompat so older APIs work
 * too.
 */
package cz.telvotor.uiutils.image

import android.content.res.ColorStateList
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.core.widget.ImageViewCompat

fun ImageView.setTintColor(@ColorInt color: Int) {
    ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(color))
}
