package cz.rentalio.dogtrace.gps.mainui.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.location.Location
import android.util.AttributeSet
import android.view.View
import cz.telvotor.uiutils.dp
import cz.rentalio.dogtrace.gps.bluetooth.data.models.Collar
import cz.rentalio.dogtrace.gps.bluetooth.data.models.utils.DistanceCalculator
import cz.rentalio.dogtrace.gps.location.LocationManager
import cz.rentalio.dogtrace.gps.mainui.MagneticCompassListener
import cz.rentalio.dogtrace.gps.map.MapController
import cz.rentalio.dogtrace.gps.settings.Settings
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/**
 * The compass dial, turned by the phone's azimuth, with one hand per shown collar pointing from the
 * hunter to it. Its height is Settings.compass.size percent of its width.
 */
class CompassView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    /**
     * The compass screen is opened from the map, so the map's controller exists; without it the
     * dial stays pointing north.
     */
    private val compassListener = MapController.instance?.let { MagneticCompassListener(it) }?.apply {
        onAzimuthChanged = { postInvalidate() }
    }

    private var collars = ArrayList<Collar>()
    private var topDeviceId = 0
    private val distanceCalculator = DistanceCalculator(context)

    private val dialPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.DKGRAY
    }
    private val handPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeCap = Paint.Cap.ROUND }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }

    fun start() {
        compassListener?.start()
    }

    fun stop() {
        compassListener?.stop()
    }

    /**
     * Settings.compass.hiddenAnimals is read on every draw, so a redraw applies it.
     */
    fun refreshHiddenStates() = invalidate()

    fun refreshHiddenStates(collars: ArrayList<Collar>) {
        this.collars = ArrayList(collars)
        invalidate()
    }

    /**
     * The collar's hand is drawn last, over the others.
     */
    fun showCollarOnTop(deviceId: Int) {
        topDeviceId = deviceId
        invalidate()
    }

    /**
     * Applies a changed Settings.compass.size.
     */
    fun refreshLayout() {
        requestLayout()
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        setMeasuredDimension(width, width * Settings.get().compass.size / 100)
    }

    override fun onDraw(canvas: Canvas) {
        val cx = width / 2f
        val cy = height / 2f
        val radius = min(cx, cy) - 4.dp
        if (radius <= 0) return
        val azimuth = compassListener?.azimuth ?: 0f

        // Screen point at the given world bearing (degrees clockwise from north) and distance from the centre.
        fun x(bearing: Float, r: Float) = cx + r * sin(Math.toRadians((bearing - azimuth).toDouble())).toFloat()
        fun y(bearing: Float, r: Float) = cy - r * cos(Math.toRadians((bearing - azimuth).toDouble())).toFloat()

        dialPaint.strokeWidth = 2.dp.toFloat()
        canvas.drawCircle(cx, cy, radius, dialPaint)
        // Ticks every 30 degrees; the four cardinal points get letters instead.
        for (bearing in 30 until 360 step 30) {
            if (bearing % 90 == 0) continue
            val b = bearing.toFloat()
            canvas.drawLine(x(b, radius * 0.92f), y(b, radius * 0.92f), x(b, radius), y(b, radius), dialPaint)
        }
        textPaint.textSize = radius * 0.11f
        listOf("N", "E", "S", "W").forEachIndexed { i, letter ->
            textPaint.color = if (i == 0) Color.RED else Color.DKGRAY
            canvas.drawText(letter, x(i * 90f, radius * 0.88f), y(i * 90f, radius * 0.88f) + textPaint.textSize / 3, textPaint)
        }

        val hunter = LocationManager.lastLocation ?: return
        val compass = Settings.get().compass
        handPaint.strokeWidth = radius * 0.0625f
        textPaint.textSize = radius * 0.09f
        collars.filter { !compass.hiddenAnimals.contains(it.deviceId) && !it.isWithoutGps }
            .sortedBy { it.deviceId == topDeviceId }
            .forEach { collar ->
                val bearing = hunter.bearingTo(Location("").apply {
                    latitude = collar.latLng.latitude
                    longitude = collar.latLng.longitude
                })
                handPaint.color = collar.color
                // Collars with old data are drawn at 40% opacity, as in the device list.
                handPaint.alpha = if (collar.isDataOld(context)) 102 else 255
                val tip = radius * 0.38f
                canvas.drawLine(cx, cy, x(bearing, tip), y(bearing, tip), handPaint)
                canvas.drawCircle(x(bearing, tip), y(bearing, tip), handPaint.strokeWidth * 1.5f, handPaint)
                if (compass.isDistanceVisible) {
                    // Beyond the marker, on the hand's line, clear of it whatever the direction.
                    val text = distanceCalculator.getDistanceString(collar.latitude, collar.longitude)
                    val angle = Math.toRadians((bearing - azimuth).toDouble())
                    val label = tip + handPaint.strokeWidth * 2f +
                        (textPaint.measureText(text) / 2 * abs(sin(angle)) + textPaint.textSize / 2 * abs(cos(angle))).toFloat()
                    textPaint.color = handPaint.color
                    canvas.drawText(text, x(bearing, label), y(bearing, label) + textPaint.textSize / 3, textPaint)
                }
            }
    }
}
