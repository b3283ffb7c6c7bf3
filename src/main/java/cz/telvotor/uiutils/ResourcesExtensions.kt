/*
 * Looks up colors, drawables, fonts, tint lists and strings, including plurals, by resource id
 * from a Context. View, RecyclerView.ViewHolder and Dialog get the same calls, each forwarding to
 * its own context, so changes to lookup or null handling in the Context versions reach all of
 * them.
 */
package cz.telvotor.uiutils

import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.FontRes
import androidx.annotation.PluralsRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

fun Context.color(@ColorRes resId: Int): Int =
    ContextCompat.getColor(this, resId)

/**
 * The !! turns a null lookup result into a NullPointerException rather than returning null.
 */
fun Context.font(@FontRes resId: Int): Typeface =
    ResourcesCompat.getFont(this, resId)!!

fun Context.drawable(@DrawableRes resId: Int): Drawable =
    getDrawable(resId)!!

/**
 * Returns the full color state list from a color resource, for use as a tint.
 */
fun Context.tint(@ColorRes srcId: Int): ColorStateList =
    ContextCompat.getColorStateList(this, srcId)!!

/**
 * quantity picks the plural form and params fill its placeholders: in English, quantity 1 selects
 * the one form and 3 the other form.
 */
fun Context.quantityString(@PluralsRes id: Int, quantity: Int, vararg params: Any): String =
    resources.getQuantityString(id, quantity, *params)


fun View.color(@ColorRes id: Int): Int = context.color(id)
fun View.drawable(@DrawableRes id: Int): Drawable = context.drawable(id)
fun View.font(@FontRes id: Int): Typeface = context.font(id)
fun View.tint(@ColorRes id: Int): ColorStateList = context.tint(id)
fun View.getString(@StringRes id: Int): String = context.getString(id)
fun View.quantityString(@PluralsRes id: Int, quantity: Int, vararg params: Any): String =
    context.quantityString(id, quantity, *params)

/**
 * Reads from itemView's context, which is the same value the context property below exposes.
 */
fun RecyclerView.ViewHolder.color(@ColorRes id: Int): Int = itemView.context.color(id)
fun RecyclerView.ViewHolder.drawable(@DrawableRes id: Int): Drawable = itemView.context.drawable(id)
fun RecyclerView.ViewHolder.font(@FontRes id: Int): Typeface = itemView.context.font(id)
fun RecyclerView.ViewHolder.tint(@ColorRes id: Int): ColorStateList = itemView.context.tint(id)
fun RecyclerView.ViewHolder.getString(@StringRes id: Int): String = itemView.context.getString(id)
fun RecyclerView.ViewHolder.quantityString(@PluralsRes id: Int, quantity: Int, vararg params: Any): String =
    itemView.context.quantityString(id, quantity, *params)
/**
 * Shortcut so holder code can reach the item view's context directly.
 */
val RecyclerView.ViewHolder.context: Context get() = itemView.context

fun Dialog.color(@ColorRes id: Int): Int = context.color(id)
fun Dialog.drawable(@DrawableRes id: Int): Drawable = context.drawable(id)
fun Dialog.font(@FontRes id: Int): Typeface = context.font(id)
fun Dialog.tint(@ColorRes id: Int): ColorStateList = context.tint(id)
fun Dialog.getString(@StringRes id: Int): String = context.getString(id)
fun Dialog.quantityString(@PluralsRes id: Int, quantity: Int, vararg params: Any): String =
    context.quantityString(id, quantity, *params)
