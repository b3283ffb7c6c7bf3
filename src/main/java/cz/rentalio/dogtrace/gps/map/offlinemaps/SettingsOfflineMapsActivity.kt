/*
 * Shows two lists of offline maps on a settings screen: maps already on disk or being downloaded,
 * and maps that can be fetched. The activity registers as an OfflineMapsManager callback in
 * onCreate and unregisters in onDestroy. Between those calls, the manager's update(downloaded,
 * available) reloads the chosen backing lists on the UI thread and refreshes their adapters.
 * Tapping an available map starts a download, asking first on a metered network. A downloaded
 * row's menu either deletes the map file or cancels the running download.
 */
package cz.rentalio.dogtrace.gps.map.offlinemaps

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.format.Formatter
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import com.bumptech.glide.Glide
import cz.telvotor.uiutils.update
import cz.telvotor.uiutils.views.simplelist.SimpleRecyclerView
import cz.rentalio.dogtrace.gps.R
import cz.rentalio.dogtrace.gps.mainui.utils.PopupMenuBuilder
import cz.rentalio.dogtrace.gps.settings.ui.base.SettingsBaseActivity
import cz.rentalio.dogtrace.gps.settings.ui.device.dialogs.QuestionDialog
import java.io.File
import java.util.Locale

class SettingsOfflineMapsActivity : SettingsBaseActivity(), OfflineMapsManager.Callback {

    override fun getSettingsTitleResource(): Int = R.string.mapdownload_title

    override fun getLayout(): Int = R.layout.activity_settings_offline_maps

    /**
     * These lists are handed to the adapters in onCreate and are later refreshed through the
     * uiutils update extension, so the adapters keep reading these same instances.
     */
    private var dataDownloaded : ArrayList<OfflineMapsManager.Map> = arrayListOf()
    private var dataAvailable : ArrayList<OfflineMapsManager.Map> = arrayListOf()

    private lateinit var listDownloaded: SimpleRecyclerView<OfflineMapsManager.Map>
    private lateinit var listAvailable: SimpleRecyclerView<OfflineMapsManager.Map>
    private lateinit var emptyDownloaded: TextView

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The matching removal in onDestroy keeps the manager from calling back into a destroyed
        // activity.
        OfflineMapsManager.callbacks.add(this)

        emptyDownloaded = findViewById(R.id.empty)
        listDownloaded = findViewById(R.id.maps_list_downloaded)
        listDownloaded.setSimpleAdapter(dataDownloaded, R.layout.item_offline_map_downloaded, ::DownloadedItemHolder) { item, _: Int ->

            val info = OfflineMapsManager.downloadingMaps[item]

            // mkdir creates the directory only when it is absent. The file name is the lowercased
            // map name plus ".map", e.g. a map named FOO gives foo.map.
            val mapsDir = File(filesDir, "offline_maps").apply { mkdir() }
            val mapFile = File(mapsDir, "${item.name.lowercase(Locale.getDefault())}.map")
            name.text = item.countryName
            if (info != null) {
                progress.progress = info.progress
                progress.max = 100
                progress.isVisible = true
                size.text = "${info.progress}%"
            } else {
                progress.isVisible = false
                // File.length() returns 0 for a file that does not exist, so a missing file shows
                // a zero size rather than failing.
                size.text = Formatter.formatShortFileSize(this@SettingsOfflineMapsActivity, mapFile.length())
            }

            Glide.with( applicationContext ).load(flagUrl(item.countryCode)).into( flag )

            // Which menu entry appears depends on the info captured when the row was bound: remove
            // for a finished map, cancel for a running download.
            remove.setOnClickListener {
                val menu = PopupMenuBuilder(it.context, it)
                if (info == null) {
                    menu.addItem(getString(R.string.mapdownload_remove_map)) {
                        mapFile.delete()
                        update()
                    }
                } else {
                    menu.addItem(getString(R.string.cancel)) {
                        OfflineMapsManager.cancelDownload(item)
                        update()
                    }
                }
                menu.build().show()
            }
        }

        listAvailable = findViewById(R.id.maps_list_available)
        listAvailable.setSimpleAdapter(dataAvailable, R.layout.item_offline_map, ::AvailableItemHolder) { item, _: Int ->
            name.text = item.countryName
            itemView.setOnClickListener {

                // If no ConnectivityManager is available, the network counts as unmetered and the
                // download starts without asking.
                val isMetered = (ContextCompat.getSystemService(this@SettingsOfflineMapsActivity, ConnectivityManager::class.java))?.isActiveNetworkMetered ?: false
                if(isMetered) {
                    QuestionDialog.create(this@SettingsOfflineMapsActivity, null).let { dialog ->
                        dialog.setDescription(getString(R.string.map_download_metered_network_question))
                        dialog.setPositiveListener(getString(R.string.mapdownload_downloading)) { _: DialogInterface, _: Int ->
                            startDownload(item)
                        }
                        // The cancel handler is empty, so choosing it starts no download.
                        dialog.setNegativeListener( getString(R.string.cancel)) { _: DialogInterface, _: Int ->
                        }
                        dialog.show()
                    }
                } else {
                    startDownload(item)
                }
            }

            Glide.with( applicationContext ).load(flagUrl(item.countryCode)).into( flag )
        }


        update()
    }

    /**
     * The list scrolls to the top only when downloadStart returns true; otherwise nothing on
     * screen moves.
     */
    fun startDownload(map: OfflineMapsManager.Map) {
        if (OfflineMapsManager.downloadStart(this, map)) {
            val scrollView = findViewById<NestedScrollView>(R.id.scrollview)
            scrollView.smoothScrollTo(0, 0)
        }
    }

    /**
     * Calls may come from any thread, so all list and view changes run on the UI thread. Each flag
     * reloads only its own list, and the WORLD map is filtered out of the downloaded list. The
     * empty-text visibility is recomputed on every call, even when only the available list
     * changed.
     */
    override fun update(downloaded: Boolean, available: Boolean) {
        runOnUiThread {
            if (downloaded) dataDownloaded.update(ArrayList(OfflineMapsManager.getDownloadedMaps(applicationContext).filter { it != OfflineMapsManager.Map.WORLD }))
            if (available) dataAvailable.update(OfflineMapsManager.getAvailableMaps(applicationContext))
            if (downloaded) listDownloaded.notifyDataSetChanged()
            if (available) listAvailable.notifyDataSetChanged()
            emptyDownloaded.isVisible = dataDownloaded.isEmpty()
            listDownloaded.isVisible = !dataDownloaded.isEmpty()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        OfflineMapsManager.callbacks.remove(this)
    }

    /**
     * The toolbar up arrow is handled the same way as the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    // The system property "dogtrace.flags.url" points flag images at another server (e.g. a local one).
    private fun flagUrl(countryCode: String) = "${System.getProperty("dogtrace.flags.url", "https://www.countryflags.io/")}$countryCode/flat/64.png"

    /**
     * The bind lambdas use this holder as their receiver, so the field names here must match the
     * names used there.
     */
    private class DownloadedItemHolder(v: View) {
        var flag: ImageView = v.findViewById(R.id.flag)
        var name: TextView = v.findViewById(R.id.name)
        var itemView: View = v.findViewById(R.id.item)
        var size: TextView = v.findViewById(R.id.size)
        var remove: ImageButton = v.findViewById(R.id.remove)
        var progress: ProgressBar = v.findViewById(R.id.progress)
    }

    /**
     * itemView is the child with id item, not the root view passed to the constructor, so clicks
     * register only on that child.
     */
    private class AvailableItemHolder(v: View) {
        var flag: ImageView = v.findViewById(R.id.flag)
        var name: TextView = v.findViewById(R.id.name)
        var itemView: View = v.findViewById(R.id.item)
    }

}
