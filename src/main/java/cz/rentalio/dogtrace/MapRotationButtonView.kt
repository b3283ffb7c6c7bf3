package cz.rentalio.dogtrace

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet

import androidx.core.view.isVisible

import com.google.android.material.floatingactionbutton.FloatingActionButton

import cz.telvotor.uiutils.color
import cz.telvotor.uiutils.image.setTintColor
import cz.rentalio.dogtrace.gps.R
import cz.rentalio.dogtrace.gps.map.MapController

/**
 * Mini map button showing where north is while the map is rotated or tilted. A tap leaves the
 * compass-rotated follow mode and turns the map back to north up.
 */
class MapRotationButtonView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FloatingActionButton(context, attrs, defStyleAttr) {

    private var mapController: MapController? = null

    init {
        size = FloatingActionButton.SIZE_MINI
        backgroundTintList = ColorStateList.valueOf(color(R.color.dark3))
        setTintColor(color(R.color.white))
        setImageResource(R.drawable.ic_compass)
        rippleColor = color(R.color.white)
        isVisible = false

        setOnClickListener {
            mapController?.let {
                if (it.followLocation.followAzimuth) {
                    it.followLocation = MapController.LocationFollowMode.FOLLOW_NORTH_UP
                }
                it.resetView()
            }
        }
    }

    fun setMapController(mapController: MapController) {
        this.mapController = mapController
    }

    /**
     * Called on every map event with the map's bearing and tilt in degrees; the icon turns and
     * leans with the map, and the button shows only while either is not zero.
     */
    fun rotate(bearing: Float, tilt: Float) {
        rotation = bearing
        rotationX = tilt
        isVisible = bearing != 0f || tilt != 0f
    }
}
