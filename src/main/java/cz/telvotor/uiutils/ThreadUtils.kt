package cz.telvotor.uiutils

import android.os.Build
import android.os.Handler
import android.os.Looper

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

/**
 * Runs the block on the main thread after the delay, whatever thread calls it.
 */
fun runDelayed(delay: Long, block: () -> Unit) {
    mainHandler.postDelayed({ block() }, delay)
}

/**
 * Runs the block at once when called on the main thread, otherwise posts it there.
 */
fun runOnUiThread(block: () -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
        block()
    } else {
        mainHandler.post { block() }
    }
}

fun isApi(level: Int): Boolean = Build.VERSION.SDK_INT >= level
