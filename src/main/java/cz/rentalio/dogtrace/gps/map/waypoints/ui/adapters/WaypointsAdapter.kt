/*
 * Binds WaypointSettings entries to list rows that show the name, the distance, the icon and a
 * colour circle. Tapping an enabled row centres the shared MapController on that waypoint. The
 * popup menu on each row hides or shows, navigates to, shares, edits or deletes the waypoint.
 * Changes to state go through Settings.get(), are saved, and then reloadWaypoints refreshes the
 * list, the map's waypoint layer and the optional onDataChanged callback, in that order.
 */
package cz.rentalio.dogtrace.gps.map.waypoints.ui.adapters

import android.content.Context
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cz.rentalio.dogtrace.gps.R
import cz.rentalio.dogtrace.gps.bluetooth.data.models.utils.DistanceCalculator
import cz.rentalio.dogtrace.gps.location.model.Coords
import cz.rentalio.dogtrace.gps.mainui.utils.PopupMenuBuilder
import cz.rentalio.dogtrace.gps.mainui.utils.Utils
import cz.rentalio.dogtrace.gps.map.MapController
import cz.rentalio.dogtrace.gps.map.waypoints.ui.WaypointEditDialog
import cz.rentalio.dogtrace.gps.settings.Settings
import cz.rentalio.dogtrace.gps.settings.model.WaypointSettings
import java.util.Locale

/**
 * onDataChanged lets a host react after any change to the waypoints; it is null when the host does
 * not need to.
 */
class WaypointsAdapter(
    internal val context: Context,
    private val waypoints: ArrayList<WaypointSettings>,
    private val onDataChanged: (() -> Unit)? = null
) : RecyclerView.Adapter<WaypointsAdapter.ViewHolder>() {

    private val distanceCalculator = DistanceCalculator(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val waypoint = waypoints[position]

        holder.name.text = waypoint.name
        // The view named date shows the distance to the waypoint, not a date.
        holder.date.text = distanceCalculator.getWaypointDistanceString(waypoint.latLng)
        holder.icon.setImageResource(waypoint.icon)
        holder.circle.backgroundTintList = ColorStateList.valueOf(waypoint.color)

        // Disabled waypoints are drawn at 40% opacity and their click listener is cleared, so a
        // recycled row keeps no listener from an earlier enabled item.
        if (waypoint.isEnabled) {
            holder.name.alpha = 1f
            holder.date.alpha = 1f
            holder.circle.alpha = 1f
            holder.itemLayout.setOnClickListener(object : View.OnClickListener {
                public override fun onClick(v: View) {
                    val mapController = MapController.instance
                    // The map configuration is reset and follow mode set to FREE before the move,
                    // so that location tracking does not pull the camera back off the waypoint.
                    mapController?.resetMapConfiguration()
                    MapController.instance?.followLocation = MapController.LocationFollowMode.FREE
                    MapController.instance?.moveToLocation(Coords(waypoint.latLng))
                }
            })
        } else {
            holder.name.alpha = 0.4f
            holder.date.alpha = 0.4f
            holder.circle.alpha = 0.4f
            holder.itemLayout.setOnClickListener(null)
        }

        // A new popup menu is built on every bind, so its labels and actions match the item that
        // is currently bound.
        val popupMenu = PopupMenuBuilder(context, holder.moreButton)
        popupMenu
            .addItem(if (waypoint.isEnabled) context.getString(R.string.waypoint_hide) else context.getString(R.string.waypoint_show), object: PopupMenuBuilder.OnClickListener {
                override fun onClick() {
                    val settings = Settings.get()
                    // This uses the position captured at bind time to index the list held by
                    // Settings and toggle the waypoint there, and then saves it.
                    settings.waypoints[position].switchEnabled()
                    Settings.save(context)
                    reloadWaypoints()
                }
        })
            .addItem(context.getString(R.string.waypoint_navigate), object: PopupMenuBuilder.OnClickListener {
                override fun onClick() {
                    Utils.Intent.openLatLng(context, waypoint.latLng, waypoint.name)
                }
        })
            .addItem(context.getString(R.string.waypoint_share), object: PopupMenuBuilder.OnClickListener {
                override fun onClick() {
                    // Locale.ENGLISH keeps the decimal point as '.' whatever the device locale is,
                    // so latitude 50.0874512 and longitude 14.4212535 are shared as "50.087451
                    // 14.421254".
                    Utils.Intent.share(context, String.format(
                        Locale.ENGLISH, "%.6f %.6f",
                        waypoint.latLng.latitude, waypoint.latLng.longitude
                    ))
                }
        })
            .addItem(context.getString(R.string.waypoint_edit), object: PopupMenuBuilder.OnClickListener {
                override fun onClick() {
                    // Dismissing the edit dialog always triggers a reload, whether or not anything
                    // was changed.
                    WaypointEditDialog.show(context, waypoint, true, object : DialogInterface.OnDismissListener {
                        override fun onDismiss(dialog: DialogInterface) {
                            reloadWaypoints()
                        }
                    })
                }
        })
            .addItem(context.getString(R.string.waypoint_delete), object: PopupMenuBuilder.OnClickListener {
                override fun onClick() {
                    val settings = Settings.get()
                    // The item is removed by its bind-time position from the Settings list, and
                    // the result is saved before the list and the map are refreshed.
                    settings.waypoints.removeAt(position)
                    Settings.save(context)
                    reloadWaypoints()
                }
        })
            .pairWithView()
    }

    fun reloadWaypoints() {
        // A full data-set refresh rebinds every row, which also rebuilds each popup menu with
        // up-to-date positions and labels.
        notifyDataSetChanged()
        // With true passed in, the map's waypoint layer is reloaded so that it matches the saved
        // list.
        MapController.instance?.waypointsUpdater?.reload(true)
        onDataChanged?.invoke()
    }

    override fun getItemCount(): Int {
        return waypoints.size
    }

    inner class ViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(context).inflate(R.layout.item_waypoint, parent, false)) {

        var name: TextView = itemView.findViewById(R.id.name)
        var date: TextView = itemView.findViewById(R.id.date)
        var moreButton: ImageButton = itemView.findViewById(R.id.more_button)
        var icon: ImageView = itemView.findViewById(R.id.icon)
        var circle: ViewGroup = itemView.findViewById(R.id.circle)
        var itemLayout: ViewGroup = itemView.findViewById(R.id.item_layout)

    }

}
