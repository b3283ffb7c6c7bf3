/*
 * Splits numbers into halves and quarters and formats them as grouped decimals or as locale
 * currency.
 */
package cz.telvotor.uiutils

import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

/**
 * Int and Long division truncates: 5.half is 2.
 */
val Int.half: Int get() = this / 2
val Int.quarter: Int get() = this / 4
val Long.half: Long get() = this / 2
val Long.quarter: Long get() = this / 4
val Double.half: Double get() = this / 2
val Double.quarter: Double get() = this / 4
val Float.half: Float get() = this / 2
val Float.quarter: Float get() = this / 4

fun Number.formatDecimal(digits: Int = 0): String {
    // digits 2 gives the pattern #,##0.00, so 1234.5 becomes 1,234.50 with default-locale
    // separators; digits 0 or less rounds to whole numbers.
    val formatter = DecimalFormat("#,##0" + if (digits > 0) ".${"0".repeat(digits)}" else "")
    return String.format(Locale.getDefault(), formatter.format(this))
}

fun Number.formatCurrency(locale: Locale = Locale.getDefault()): String =
    NumberFormat.getCurrencyInstance(locale).format(this)

fun Number.formatCZCurrency(): String =
    NumberFormat.getCurrencyInstance(Locale("cs", "CZ")).format(this)
