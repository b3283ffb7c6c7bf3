/*
 * Shows a playback control panel for the shared TrackPlayer: it inflates its own layout and wires
 * the forward, rewind, play and seek controls to TrackPlayer.controller. A callback registered in
 * TrackPlayer.callbacks refreshes the labels and the seekbar range whenever the player reports an
 * update. The callback is kept in a field so it can be removed on detach and re-added on attach.
 * Every refresh runs through updateTimes, which reads the player state and applies it on the main
 * thread.
 */
package cz.rentalio.dogtrace.gps.recording.ui.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.view.isVisible
import cz.rentalio.dogtrace.gps.R
import cz.rentalio.dogtrace.gps.recording.models.info.InfoFile
import cz.rentalio.dogtrace.gps.recording.player.TrackPlayer
import java.util.Locale

class TrackPlayerView : FrameLayout {


  private var durationText: TextView? = null
  private var timeText: TextView? = null
  private var speedText: TextView? = null
  private var playButton: ImageButton? = null
  private var seekbar: SeekBar? = null
  /**
   * Holds the one callback instance so the same object can be found in, removed from and re-added
   * to TrackPlayer.callbacks.
   */
  private var playerCallback: TrackPlayer.Callback? = null

  /**
   * When set, updateTimes shows this view only while TrackPlayer.isPaused is true; while null it
   * is simply skipped.
   */
  var recordPausedInfo: View? = null

  constructor(context: Context) : super(context) {
    init(context)
  }

  constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
    init(context)
  }

  constructor(context: Context, attrs: AttributeSet, default_style: Int) : super(
    context,
    attrs,
    default_style
  ) {
    init(context)
  }


  /**
   * Every constructor calls this, so the layout is inflated into this FrameLayout and all
   * listeners are attached once per instance.
   */
  fun init(context: Context) {

    LayoutInflater.from(context).inflate(R.layout.view_play, this)

    durationText = findViewById(R.id.track_player_duration)
    timeText = findViewById(R.id.track_player_time)
    speedText = findViewById(R.id.track_player_speed)
    findViewById<View?>(R.id.track_player_forward)?.setOnClickListener {
      TrackPlayer.controller?.speedUp()
      updateTimes()
    }
    findViewById<View?>(R.id.track_player_rewind)?.setOnClickListener {
      TrackPlayer.controller?.speedDown()
      updateTimes()
    }
    findViewById<ImageButton?>(R.id.track_player_play)?.setOnClickListener {
      TrackPlayer.controller?.playOrPause()
    }
    // The same button gets its play or pause icon swapped in updateTimes to match
    // controller.playing.
    playButton = findViewById(R.id.track_player_play)

    val seekBarBG: View? = findViewById(R.id.track_player_seekbar_bg)
    findViewById<SeekBar?>(R.id.track_player_seekbar)?.apply {
      seekbar = this
      post {
      }

      // Registration happens here during construction, before the view is attached, which is why
      // onAttachedToWindow first checks contains to avoid adding it twice.
      TrackPlayer.callbacks.add(object : TrackPlayer.Callback {
        override fun onUpdate(controller: TrackPlayer.Controller) {
          updateTimes()
          // The seekbar works in whole seconds, so a 95500 ms duration gives max 95; no info gives
          // max 0.
          max = ((TrackPlayer.info?.duration ?: 0) / 1000).toInt()
        }
      }.also { playerCallback = it })

      setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {
        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {
          TrackPlayer.controller?.apply {
            // Seekbar progress is in seconds relative to the track start, so it is turned back
            // into absolute milliseconds: startAt 10000 and progress 30 give time 40000.
            time = (TrackPlayer.info?.startAt ?: 0) + progress * 1000
            checkPauseState()
            rerenderAllTracks(context)
          }
          updateTimes()
        }
      })
    }


  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    playerCallback?.let {
      if (!TrackPlayer.callbacks.contains(it)) TrackPlayer.callbacks.add(it)
    }
  }

  override fun onDetachedFromWindow() {
    // Removing the callback here stops the shared list from calling into a view that is off
    // screen.
    playerCallback?.let { TrackPlayer.callbacks.remove(it) }
    super.onDetachedFromWindow()
  }

  private fun createSeekBarLine(seekBar: SeekBar): Drawable {
    val width: Int = seekBar.measuredWidth

    try {
      TrackPlayer.info?.apply {
        val msToPoint: Float = width.toFloat() / (endAt - startAt)

        fun parseX(x: String) =
          (x.replace("(", "").replace(")", "").toLong() - startAt) * msToPoint

        // Active intervals as "(start-end)(start-end)..."
        val sb = StringBuilder().apply {

          this.append("($startAt-")
          states.forEach { change ->
            if (change.state == InfoFile.State.RESUMED) {
              append("(${change.timestamp}-")
            } else {
              this.append("${change.timestamp})")
            }
          }
          this.append("$endAt)")
        }

        val b = Bitmap.createBitmap(width, seekBar.measuredHeight, Bitmap.Config.ARGB_8888)
        val c = Canvas(b)

        c.drawColor(Color.DKGRAY)
        sb.split(")(").forEach {
          val times = it.split("-")
          val start = parseX(times.first())
          val end = parseX(times.last())

          val paint = Paint()
          paint.setColor(Color.LTGRAY)

          c.drawRect(start, 0f, end, 1000f, paint)
        }


        return BitmapDrawable(resources, b)
      }
    } catch (e: Exception) {
      // Chyba pri vykreslovani SeekBar line;
    }
    return BitmapDrawable()
  }

  private fun formatTime(timeMilis: Long): String {
    // Integer division drops the milliseconds, so 3725000 ms becomes 3725 s and formats as
    // "1:02:05".
    val seconds = timeMilis / 1000

    return String.format(
      Locale.getDefault(),
      "%d:%02d:%02d",
      seconds / 3600, // hours
      seconds % 3600 / 60, // minutes
      seconds % 60, // seconds
    )
  }

  internal fun updateTimes() {
    // Posting to the main looper makes every view change run on the UI thread, whichever thread
    // calls this method, and delays it until after the current message.
    Handler(Looper.getMainLooper()).post {
      timeText?.apply {
        // Shows elapsed time from the track start rather than the absolute controller time; it
        // falls back to 0 when there is no controller or no info.
        text = formatTime((TrackPlayer.controller?.time ?: 0) - (TrackPlayer.info?.startAt ?: 0))
      }
      durationText?.apply {
        text = formatTime(TrackPlayer.info?.duration ?: 0)
      }
      speedText?.apply {
        // With no controller the label falls back to the first entry of SPEEDS.
        text = "${TrackPlayer.SPEEDS[TrackPlayer.controller?.speedIndex ?: 0]}×"
      }
      seekbar?.apply {
        // Uses the same seconds-from-start units as max, so the thumb position lines up with the
        // value that onStopTrackingTouch writes back.
        progress =
          TrackPlayer.controller?.let { it.time - (TrackPlayer.info?.startAt ?: 0) }?.toInt()
            ?.div(1000) ?: 0
      }
      playButton?.apply {
        setImageResource(if (TrackPlayer.controller?.playing == true) R.drawable.ic_pause_circle else R.drawable.ic_play_circle)
      }

      recordPausedInfo?.apply {
        isVisible = TrackPlayer.isPaused
      }
    }
  }
}
