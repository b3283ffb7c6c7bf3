package cz.telvotor.uiutils.window

import android.app.Activity
import android.os.Build
import android.view.View

fun Activity.setLightStatusBar(light: Boolean) = setLightStatusBar(this, light)

/**
 * Light bars get dark icons. The navigation bar follows the status bar unless told otherwise
 * (API 26 and later).
 */
fun setLightStatusBar(activity: Activity, light: Boolean, lightNavigationBar: Boolean = light) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
    val decorView = activity.window.decorView
    var flags = decorView.systemUiVisibility
    flags = if (light) flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR else flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        flags = if (lightNavigationBar) flags or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR else flags and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
    }
    decorView.systemUiVisibility = flags
}
