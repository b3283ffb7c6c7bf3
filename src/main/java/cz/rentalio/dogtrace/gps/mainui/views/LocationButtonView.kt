/*
 * Draws a small floating button that asks the map controller to change the location follow mode,
 * and shows an icon for the current mode. Clicks go to mapController, which the owner must set,
 * and taps do nothing while it is null. The icon changes only when followModeChange is called from
 * outside, not on click. While attached to a window, the button is registered with
 * ConnectionManager.
 */
package cz.rentalio.dogtrace.gps.mainui.views

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet

import com.google.android.material.floatingactionbutton.FloatingActionButton

import cz.telvotor.uiutils.color
import cz.telvotor.uiutils.runOnUiThread
import cz.telvotor.uiutils.image.setTintColor
import cz.rentalio.dogtrace.gps.R
import cz.rentalio.dogtrace.gps.bluetooth.ConnectionManager
import cz.rentalio.dogtrace.gps.map.MapController

class LocationButtonView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FloatingActionButton(context, attrs, defStyleAttr), ConnectionManager.ConnectionChange {

    var mapController: MapController? = null

    init {
        size = FloatingActionButton.SIZE_MINI
        backgroundTintList = ColorStateList.valueOf(color(R.color.dark3))
        setTintColor(color(R.color.white))
        setImageResource(R.drawable.ic_center)
        rippleColor = color(R.color.white)

        setOnClickListener {
            mapController?.changeLocationFollowMode()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // In the layout editor no listener is registered.
        if (isInEditMode) return
        ConnectionManager.listeners.add(this)
        reload()
    }

    private fun reload() {
        if (isInEditMode) return
    }

    override fun onBondingChanged(status: Int) = Unit

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        ConnectionManager.listeners.remove(this)
    }

    override fun onConnectionChanged(connectionState: ConnectionManager.Status) = runOnUiThread {
        reload()
    }

    /**
     * Each mode has its own icon: FOLLOW shows the compass, FREE shows the plain centre icon set
     * in init, and FOLLOW_NORTH_UP shows the second centre icon.
     */
    fun followModeChange(locationFollowMode: MapController.LocationFollowMode) {
        when(locationFollowMode) {
            MapController.LocationFollowMode.FOLLOW ->    setImageResource(R.drawable.ic_compass)
            MapController.LocationFollowMode.FREE ->    setImageResource(R.drawable.ic_center)
            MapController.LocationFollowMode.FOLLOW_NORTH_UP -> setImageResource(R.drawable.ic_center2)
        }
    }
}
