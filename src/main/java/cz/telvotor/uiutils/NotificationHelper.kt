package cz.telvotor.uiutils

import android.content.Context

/**
 * Returns Unit, so the NotificationsHelper is never handed back to the caller.
 */
fun Context.notificationsHelper(block: NotificationsHelper.() -> Unit) {
    NotificationsHelper(this, block)
}

/**
 * Runs the block on a new helper for the given context.
 */
class NotificationsHelper(val context: Context, block: NotificationsHelper.() -> Unit) {
    init {
        block()
    }
}
