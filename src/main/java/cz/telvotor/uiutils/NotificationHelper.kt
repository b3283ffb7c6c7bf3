package cz.telvotor.uiutils

import android.content.Context

/**
 * Returns Unit, so the NotificationsHelper is never handed back to the caller.
 */
fun Context.notificationsHelper(block: NotificationsHelper.() -> Unit) {
    NotificationsHelper(this, block)
}
