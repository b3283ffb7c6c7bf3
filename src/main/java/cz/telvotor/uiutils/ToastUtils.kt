/*
 * Four toast overloads take text or a string resource id, with an optional duration that otherwise
 * is short, and each builds and shows its toast inside runOnUiThread.
 */
package cz.telvotor.uiutils

import android.content.Context
import android.widget.Toast

fun Context.toast(text: String): Unit = runOnUiThread { Toast.makeText(this, text, Toast.LENGTH_SHORT).show() }
fun Context.toast(id: Int): Unit = runOnUiThread { Toast.makeText(this, getString(id), Toast.LENGTH_SHORT).show() }
fun Context.toast(text: String, length: Int): Unit = runOnUiThread { Toast.makeText(this, text, length).show() }
fun Context.toast(id: Int, length: Int): Unit = runOnUiThread { Toast.makeText(this, getString(id), length).show() }
