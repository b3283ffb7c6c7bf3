/*
 * Small shared helpers that hold no state: list iteration, swallowing exceptions, Gson JSON
 * conversion, deferring work to the main looper or to GlobalScope coroutines, polling a condition,
 * and drawing the window behind the system bars. Only removeDisabledAnimals depends on outside
 * state, reading TrackPlayer.isServiceRunning at each call.
 */
package cz.rentalio.dogtrace.gps

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.View
import com.google.gson.Gson
import cz.telvotor.uiutils.isApi
import cz.telvotor.uiutils.window.setLightStatusBar
import cz.rentalio.dogtrace.gps.bluetooth.data.models.Collar
import cz.rentalio.dogtrace.gps.bluetooth.data.models.utils.AnimalUtils
import cz.rentalio.dogtrace.gps.recording.player.TrackPlayer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

//Iterates by index and stops at the first missing (or null) element
inline fun <T> List<T>.safeForEach(crossinline action: (T) -> Unit) {
    // The bound is nominal: break ends the loop once getOrNull returns null, so [a, null, b] calls
    // action only for a.
    for (i in 0 until Int.MAX_VALUE) {
        action(getOrNull(i) ?: break)
    }
}

inline fun <T> List<T>.forEachWithPrevious(action: (T?, T) -> Unit) {
    // The first item gets null as its previous, so [x, y] yields (null, x), then (x, y).
    forEachIndexed { index, item ->
        action(getOrNull(index - 1), item)
    }
}

fun <T> tryRun(printStackTrace: Boolean = false, block: () -> T): T? {
    // Only Exception is caught, so Errors still propagate; a throwing block and a block returning
    // null both give null.
    return try {
        block()
    } catch (e: Exception) {
        if (printStackTrace) {
            e.printStackTrace()
        }
        null
    }
}

//Remove animals that are disabled, unless a track is being played back
fun ArrayList<Collar>.removeDisabledAnimals(context: Context): ArrayList<Collar> {
    // During playback the same list instance is returned unfiltered.
    return if (TrackPlayer.isServiceRunning) {
        this
    } else {
        AnimalUtils.deleteHiddenAnimals(this, context)
    }
}

//Sets ripple to view using style (selectableItemBackground)
fun View.setBackgroundRipple() {
    val outValue = TypedValue()
    // Passing true resolves attribute references, so resourceId names the drawable.
    context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
    setBackgroundResource(outValue.resourceId)
}

//Converts any type to a JSON format
//Opposite of fromJson ^
fun <T> T.toJson(): String {
    return Gson().toJson(this)
}


//Converts JSON String to any object (from JSON format)
//Opposite of toJson ^
inline fun <reified T : Any> String.fromJson(): T {
    // T::class.java carries no generic arguments of T, so Gson sees only the raw class.
    return Gson().fromJson(this, T::class.java)
}

@Deprecated("use cz.telvotor.uiutils.runDelayed", ReplaceWith("cz.telvotor.uiutils.runDelayed(delay) { block() }"))
fun runDelayed(delay: Long, block: () -> Unit) {
    // Handler() binds to the calling thread's looper, so the caller must run on a looper thread.
    Handler().postDelayed({
        block()
    }, delay)
}

fun uiThread(block: () -> Unit) {
    // Posting always defers block, even when called from the main thread.
    Handler(Looper.getMainLooper()).post {
        block()
    }
}

fun runInIoCoroutine(block: () -> Unit) {
    GlobalScope.launch(Dispatchers.IO) {
        block()
    }
}

fun runInUiCoroutine(block: () -> Unit) {
    GlobalScope.launch(Dispatchers.Main) {
        block()
    }
}

//Checks `until` on the main thread every checkDelayInMs, at most maxChecks times, and reports whether it became true
fun callWhen(until: () -> Boolean, checkDelayInMs: Long, maxChecks: Int, onResult: (Boolean) -> Unit) {
    GlobalScope.launch(Dispatchers.Main) {
        // With checkDelayInMs 100 and maxChecks 3, checks run near 0, 100 and 200 ms, then false
        // is reported about 100 ms later; maxChecks 0 reports false at once.
        for (i in 0 until maxChecks) {
            if (until()) {
                onResult(true)
                return@launch
            }
            delay(checkDelayInMs)
        }
        onResult(false)
    }
}

fun Activity.setTransparentStatusBar() {
    // From API 28 the status bar also gets light mode and the navigation bar turns transparent;
    // below that, only the status bar changes.
    if (isApi(28)) {
        window.decorView.apply { systemUiVisibility = systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION }
        window.statusBarColor = Color.TRANSPARENT
        setLightStatusBar(this, true)
        window.navigationBarColor = Color.TRANSPARENT
    } else {
        window.decorView.apply {
            systemUiVisibility = systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        }
        window.statusBarColor = Color.TRANSPARENT
    }
}

fun Context.isGestureNavigationEnabled(): Boolean {
    // getIdentifier returns 0 when the resource is missing, giving false; only the value 2 returns
    // true.
    return resources.getIdentifier("config_navBarInteractionMode", "integer", "android").let { id ->
        id > 0 && (resources.getInteger(id) == 2)
    }
}
