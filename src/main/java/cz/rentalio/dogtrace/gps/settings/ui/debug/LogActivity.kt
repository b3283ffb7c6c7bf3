/*
 * Shows the shared Debug log as colored HTML, in a picture-in-picture window where the platform
 * supports it. The activity registers itself as Debug.loglistener on create and renders the lines
 * at once. On destroy it unregisters only if it is still the listener. Each onNewLine call builds
 * the markup on an IO coroutine and posts the result to the TextView on the main thread.
 */
package cz.rentalio.dogtrace.gps.settings.ui.debug

import android.app.PictureInPictureParams
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.util.Rational
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import cz.rentalio.dogtrace.gps.R
import cz.rentalio.dogtrace.gps.settings.debug.Debug
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class LogActivity : AppCompatActivity(), Debug.LogListener {
    var text: TextView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_log_pip)
        text = findViewById(R.id.text) as TextView?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // An 8:6 ratio gives a 4:3 landscape window; below API 26 the log shows in the normal
            // activity window.
            enterPictureInPictureMode(PictureInPictureParams.Builder().setAspectRatio(Rational.parseRational("8:6"))
                .build())
        }
        Debug.loglistener = this
        // Copying while holding Debug.log's monitor hands onNewLine its own list rather than the
        // shared one.
        onNewLine(synchronized(Debug.log) { ArrayList(Debug.log) })
    }

    override fun onDestroy() {
        // Another LogActivity may have registered since; clearing only this one's registration
        // leaves that one receiving lines.
        if (Debug.loglistener === this) {
            Debug.loglistener = null
        }
        super.onDestroy()
    }

    override fun onNewLine(log: ArrayList<String>) {
        GlobalScope.launch(Dispatchers.IO) {
            val builder: StringBuilder = StringBuilder()
            // Newest lines first, colored by the kind of operation
            log.reversed().forEach {
                // WRITE lines are green and NOTIF lines light blue; READ and unmatched lines stay
                // white. A line containing both READ and WRITE is white, because READ is tested
                // first.
                val color: String = if (it.contains("READ")) "#ffffff" else if (it.contains("WRITE")) "#bef67a" else if (it.contains("NOTIF")) "#73e8ff" else "#ffffff"
                builder.append("<span style='color: $color'>")
                builder.append(it)
                builder.append("</span>")
                builder.append("<br>")
            }
            val html: Spanned = Html.fromHtml(builder.toString())
            GlobalScope.launch(Dispatchers.Main) {
                // The text is set on Main because views may only be touched from the UI thread;
                // text is null if the layout has no R.id.text.
                text?.setText(html)
            }
        }
    }
}
