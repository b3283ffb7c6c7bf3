/*
 * Lists the saved waypoints and reports to its caller through the activity result: RESULT_OK when
 * the add button is tapped, and RESULT_CANCELED on back or up navigation. Views are found through
 * a delegate that caches each lookup. The list is read from Settings on every resume. The current
 * waypoints can also be written as KML to a document URI.
 */
package cz.rentalio.dogtrace.gps.map.waypoints.ui

import android.content.ContentResolver
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.crashlytics.FirebaseCrashlytics
import cz.rentalio.dogtrace.gps.R
import cz.rentalio.dogtrace.gps.map.waypoints.ui.adapters.WaypointsAdapter
import cz.rentalio.dogtrace.gps.recording.io.exportimport.kml.KmlPointsCreator
import cz.rentalio.dogtrace.gps.settings.Settings
import cz.rentalio.dogtrace.gps.settings.model.WaypointSettings
import java.io.OutputStreamWriter
import kotlin.reflect.KProperty

class WaypointsActivity : AppCompatActivity() {

    /**
     * These delegates call findViewById on first read, so they must not be read before
     * setContentView runs in onCreate.
     */
    private val recyclerView: RecyclerView by id(R.id.recycler_view)
    private val toolbar: Toolbar by id(R.id.toolbar)
    private val noTracksError: TextView by id(R.id.no_tracks_error)

    private var waypoints = ArrayList<WaypointSettings>()
    /**
     * The adapter is built lazily, on its first use in the first onResume, so it keeps the list
     * that was assigned to waypoints at that moment.
     */
    private val waypointsAdapter by lazy { WaypointsAdapter(this, waypoints) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_waypoints)
        // Closing with RESULT_OK tells the caller to go on and add a waypoint, while back
        // navigation returns RESULT_CANCELED.
        findViewById<View>(R.id.add_button).setOnClickListener(object : View.OnClickListener {
            public override fun onClick(v: View) {
                setResult(RESULT_OK)
                finish()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        waypoints = Settings.get().waypoints
        recyclerView.layoutManager = LinearLayoutManager(applicationContext)
        recyclerView.adapter = waypointsAdapter
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up navigation goes through onBackPressed so that it also sets RESULT_CANCELED.
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    override fun onBackPressed() {
        setResult(RESULT_CANCELED)
        super.onBackPressed()
    }

    /**
     * Writes the waypoints as KML and names the document after the URI's last path segment. A null
     * URI, a stream that fails to open or a write error is caught, sent to Crashlytics and
     * printed, so the caller gets no signal of the failure.
     */
    fun exportKMLFile(uri: Uri?) {
        try {
            val contentResolver = contentResolver
            val output = contentResolver.openOutputStream(uri!!)!!
            OutputStreamWriter(output).use { writer ->
                val creator = KmlPointsCreator()
                creator.create(waypoints, uri.pathSegments[uri.pathSegments.size - 1])
                writer.write(creator.string)
            }
        } catch (exception: Exception) {
            FirebaseCrashlytics.getInstance().recordException(exception)
            exception.printStackTrace()
        }
    }

    fun <T: View> id(id: Int) = FindViewDelegate<T>(id)

    inner class FindViewDelegate<T: View>(val id: Int) {

        private var view: T? = null

        // The first read stores the found view and later reads reuse it. A missing id fails with a
        // NullPointerException at the !! check.
        operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
            if (view == null) {
                view = findViewById(id)
            }
            return view!!
        }
    }
}
