/*
 * Binds each recorded-track InfoFile into a list row and sends the row's actions back to
 * RecordedTracksActivity. onBindViewHolder fills the text fields and starts a size computation
 * that fills in its value when its callback runs. It treats records of version 1 or lower as
 * needing conversion: they are dimmed, show the convert icon, get the alternate popup menu, and a
 * tap offers conversion instead of playback. Conversion goes through convertV1, which shows the
 * activity's loading view, runs V1RecordConverter, and restarts the activity once the result
 * dialog is closed.
 */
package cz.rentalio.dogtrace.gps.recording.ui

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import cz.rentalio.dogtrace.gps.R
import cz.rentalio.dogtrace.gps.recording.backwardcomptibility.v1.V1RecordConverter
import cz.rentalio.dogtrace.gps.recording.models.info.InfoFile
import cz.rentalio.dogtrace.gps.recording.player.TrackPlayer
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.log10
import kotlin.math.pow

class TracksAdapter(activity: Activity, private val tracks: ArrayList<InfoFile>) :
    RecyclerView.Adapter<TracksAdapter.ViewHolder>() {

    /**
     * The cast throws ClassCastException unless the constructor receives a RecordedTracksActivity,
     * because the adapter uses its loading view and track actions.
     */
    internal val activity: RecordedTracksActivity = activity as RecordedTracksActivity

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_track, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val file = tracks[position]

        holder.name.text = file.trackName ?: "Unnamed track"
        holder.date.text = formatDurationWithDate(Date(file.startAt), Date(file.endAt))
        // The size text is set only when the callback runs, so it can appear after the rest of the
        // row.
        file.computeRecordSize(activity) {
            holder.size.text = readableFileSize(it)
        }
        // Both branches set visibility and alpha because holders are recycled, so a reused row
        // would otherwise keep the previous track's dimming or icon.
        if (file.version <= 1) {
            holder.convert.visibility = View.VISIBLE
            holder.itemLayout.alpha = 0.6f
        } else {
            holder.convert.visibility = View.GONE
            holder.itemLayout.alpha = 1f
        }
        // Worked example: 5,430,000 ms gives 5430 s, so 5430/3600 = 1 hour and (5430%3600)/60 = 30
        // minutes, shown as "1 h 30 min". Leftover seconds are dropped.
        val durationSeconds = file.duration / 1000
        holder.duration.text = String.format(Locale.getDefault(),
            "%d h %02d min", durationSeconds/3600, (durationSeconds%3600)/60)

        val moreButton = holder.moreButton
        moreButton.setOnClickListener {
            val popup = PopupMenu(activity, holder.moreButton)
            val inflater = popup.menuInflater
            // Either menu may be inflated, so the when below handles the ids of both. Any other id
            // is ignored but still reported as handled by returning true.
            val menuId = if (file.version <= 1) R.menu.menu_track_alt else R.menu.menu_track
            inflater.inflate(menuId, popup.menu)

            popup.setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.export -> activity.exportTrack(file)
                    R.id.rename -> activity.renameTrack(file)
                    R.id.delete -> activity.deleteTrack(file)
                    R.id.export_gpx -> activity.exportTrackGPX(file)
                    R.id.export_kml -> activity.exportTrackKML(file)
                }
                true
            }
            popup.show()
        }

        holder.itemLayout.setOnClickListener {
            // Version 1 records are never played from here. The user must confirm conversion
            // first.
            if (file.version <= 1) {
                // Old record version 1
                val alert = AlertDialog.Builder(
                    ContextThemeWrapper(
                        activity,
                        R.style.Dialog
                    )
                )
                alert.setTitle(activity.getString(R.string.record_needs_conversion))
                alert.setPositiveButton(activity.getString(R.string.record_convert_ok)) { dialog, _ ->
                    this@TracksAdapter.convertV1(file)
                    dialog.dismiss()
                }
                alert.setNegativeButton(activity.getString(R.string.record_convert_cancel)) { dialog, _ -> dialog?.dismiss() }
                val d = alert.create()
                d.show()
            } else {
                // Newer record format
                Handler(Looper.getMainLooper()).post { activity.loading.visibility = View.VISIBLE }
                // A null path is passed as an empty string. In the callback, nothing happens if
                // the activity is already destroyed; otherwise a back press is posted to the main
                // thread.
                TrackPlayer.playTrack(activity, file.path ?: "") {
                    if (activity.isDestroyed) return@playTrack
                    Handler(Looper.getMainLooper()).post { activity.onBackPressed() }
                }
            }
        }
    }

    internal fun convertV1(trackInfo: InfoFile) {
        activity.loading.visibility = View.VISIBLE

        // Conversion is posted 100 ms later on the loading view's queue rather than run inline, so
        // the visibility change above can be drawn first.
        activity.loading.postDelayed({
            trackInfo.path?.let {
                V1RecordConverter(activity, it) {
                    val alert = AlertDialog.Builder(
                        ContextThemeWrapper(
                            activity,
                            R.style.Dialog
                        )
                    )
                    alert.setTitle(activity.getString(R.string.new_record_created) + " " + trackInfo.trackName)
                    alert.setPositiveButton("Ok") { dialog, _ -> dialog?.dismiss() }
                    // After the dialog closes, a fresh RecordedTracksActivity is started and the
                    // current one finished, so the list is rebuilt including the newly created
                    // record.
                    alert.setOnDismissListener {
                        activity.startActivity(Intent(
                            activity,
                            RecordedTracksActivity::class.java
                        ))
                        activity.finish()
                    }
                    val d = alert.create()
                    d.show()

                    activity.loading.visibility = View.GONE
                }.convert()
            }
        }, 100)
    }

    override fun getItemCount(): Int {
        return tracks.size
    }

    private fun readableFileSize(size: Long): String {
        // Zero or negative sizes return "0" with no unit.
        if (size <= 0) return "0"
        val units =
            arrayOf("B", "kB", "MB", "GB", "TB")
        // digitGroups is the whole part of log base 1024 of size. For example, 1,572,864 bytes
        // gives 2.07, so 2, and 1,572,864 / 1024² = 1.5, which prints as "1.5 MB".
        val digitGroups = (log10(size.toDouble()) / log10(1024.0)).toInt()
        return DecimalFormat("#,##0.#").format(
            size / 1024.0.pow(digitGroups.toDouble())
        ) + " " + units[digitGroups]
    }

    private fun formatDurationWithDate(from: Date, to: Date): String {
        // Days are compared as yyyy-MM-dd strings in the default time zone. A same-day record
        // prints the end date once, followed by both times. Otherwise both full day-month-time
        // stamps are printed.
        val sameDay =
            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(from).equals(
                SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(to))
        return if (sameDay) {
            String.format(
                "%s, %s - %s",
                formatDateLongWithoutYear(to),
                formatTime(from),
                formatTime(to)
            )
        } else {
            String.format(
                "%s - %s",
                formatDateTimeShort(from),
                formatDateTimeShort(to)
            )
        }
    }

    private fun formatDateTimeShort(time: Date): String {
        return SimpleDateFormat("d. MMMM HH:mm", Locale.getDefault()).format(time)
    }

    private fun formatTime(time: Date): String {
        return SimpleDateFormat("HH:mm", Locale.getDefault()).format(time)
    }

    private fun formatDateLongWithoutYear(time: Date): String {
        return SimpleDateFormat("d/MM/yyyy", Locale.getDefault()).format(time)
    }

    /**
     * Each holder looks up its views once, so binding only sets their contents.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var name: TextView = view.findViewById(R.id.name)
        var date: TextView = view.findViewById(R.id.date)
        var size: TextView = view.findViewById(R.id.size)
        var duration: TextView = view.findViewById(R.id.duration)
        var moreButton: ImageButton = view.findViewById(R.id.more_button)
        var itemLayout: LinearLayout = view.findViewById(R.id.item_layout)
        var convert: ImageView = view.findViewById(R.id.convert)
    }
}
