/*
 * Text helpers for search and display: accent stripping feeds a case- and accent-insensitive
 * substring match, plus MD5 hex hashing, legacy-mode HTML-to-Spanned conversion and an email
 * pattern check.
 */
package cz.telvotor.uiutils

import android.text.Spanned
import android.text.TextUtils
import android.util.Patterns
import androidx.core.text.HtmlCompat
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.Normalizer
import java.util.Locale

/**
 * NFD splits é into e plus a combining mark; the regex then deletes each run of such marks.
 */
fun CharSequence.unaccent(): CharSequence {
    val temp = Normalizer.normalize(this, Normalizer.Form.NFD)
    val pattern = "\\p{InCombiningDiacriticalMarks}+".toRegex()
    return pattern.replace(temp, "")
}

/**
 * Both sides are lowercased with the default locale and unaccented, so
 * "Příliš".searchContains("PRI") yields true; a null on either side yields false.
 */
fun String?.searchContains(to: String?): Boolean {
    val thisLC = this?.lowercase(Locale.getDefault())?.unaccent()
    val toLC = to?.lowercase(Locale.getDefault())?.unaccent()
    return toLC != null && thisLC != null && thisLC.contains(toLC)
}

fun String.remove(toRemove: String, ignoreCase: Boolean = false): String = replace(toRemove, "", ignoreCase)

/**
 * Hashes the UTF-8 bytes into 32 lowercase hex characters, or returns an empty string if MD5 is
 * unavailable.
 */
fun String.md5(): String {
    try {
        val hexString = StringBuilder()
        val md = MessageDigest.getInstance("MD5")
        md.update(this.toByteArray())
        val hash = md.digest()
        for (element in hash) {
            // Pad single-digit bytes so every byte yields two hex characters
            if (0xff and element.toInt() < 0x10) {
                hexString.append("0")
            }
            hexString.append(Integer.toHexString(0xFF and element.toInt()))
        }
        return hexString.toString()
    } catch (e: NoSuchAlgorithmException) {
        e.printStackTrace()
    }
    return ""
}

@Deprecated("deprecated", ReplaceWith("String?.html()", "cz.telvotor.uiutils.html"))
fun html(html: String): Spanned = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)

/**
 * A null receiver is converted as empty markup.
 */
@JvmName("toHtml")
fun String?.html(): Spanned = HtmlCompat.fromHtml(this ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)

/**
 * Null or empty input yields false before the pattern runs.
 */
fun String?.isEmail() = !TextUtils.isEmpty(this) && Patterns.EMAIL_ADDRESS.matcher(this ?: "").matches()
