package cz.rentalio.dogtrace.gps.recording.player

import android.os.Handler
import android.os.Looper

/**
 * Ticks on the main looper. Every tick stands for defaultPeriod ms of playback, so at speed s the
 * ticks come every defaultPeriod / s ms of real time.
 */
class TrackPlayerRepeatingTimer {

    val defaultPeriod = 200L

    private var speed = 1
    private val handler = Handler(Looper.getMainLooper())
    private var tick: Runnable? = null

    fun setSpeed(speed: Int) {
        this.speed = speed
    }

    fun start(onTick: () -> Unit) {
        cancel()
        tick = object : Runnable {
            override fun run() {
                onTick()
                // onTick may have cancelled the timer (stopSelf -> onDestroy)
                if (tick === this) handler.postDelayed(this, defaultPeriod / speed)
            }
        }.also { handler.post(it) }
    }

    fun cancel() {
        tick?.let { handler.removeCallbacks(it) }
        tick = null
    }
}
