/*
 * Keeps offline map files in the app's "offline_maps" directory and downloads more of them with a
 * Fetch instance. init must run before any other member is used, because it sets the lateinit
 * country-name table, the downloader and the notification manager, copies the bundled world map
 * and attaches the download listener. downloadStart records a map in downloadingMaps and queues it
 * into a ".downloading.map" file. The listener then updates a notification and the stored
 * progress, and on completion renames the file to its final name. Each state change ends by
 * calling update on every registered Callback, and the list functions read the directory listing
 * together with downloadingMaps.
 */
package cz.rentalio.dogtrace.gps.map.offlinemaps

import android.app.NotificationManager
import android.content.Context
import android.text.format.Formatter
import android.widget.Toast

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.tonyodev.fetch2.Download
import com.tonyodev.fetch2.Error
import com.tonyodev.fetch2.Fetch
import com.tonyodev.fetch2.FetchConfiguration
import com.tonyodev.fetch2.NetworkType
import com.tonyodev.fetch2.Priority
import com.tonyodev.fetch2.Request
import com.tonyodev.fetch2core.DownloadBlock
import com.tonyodev.fetch2okhttp.OkHttpDownloader

import cz.telvotor.uiutils.color
import cz.rentalio.dogtrace.gps.Constants
import cz.rentalio.dogtrace.gps.R

import java.io.File
import java.io.FileOutputStream
import java.text.Normalizer
import java.util.Locale
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.Protocol

object OfflineMapsManager {

    /**
     * Maps each map being downloaded to its Fetch request id and last progress percent; entries
     * are added by downloadStart, removed by the listener on completion, cancel or error, and
     * cleared by deleteAll.
     */
    val downloadingMaps = hashMapOf<Map, DownloadingInfo>()
    private lateinit var countryNames: HashMap<String, String>
    private lateinit var fetch: Fetch
    private lateinit var notificationManager: NotificationManager

    /**
     * path is appended to the download base URL with ".map" added; WORLD has no path because its
     * file comes from the app assets. id keys the translated names, and the enum name, lowercased,
     * is the file name, so renaming an entry stops its existing file from being recognised.
     */
    enum class Map(var path: String?, var id: String = "", var parentOf: Map? = null) {
        ALBANIA("europe/albania","al"),
        ANDORRA("europe/andorra","ad"),
        AUSTRIA("europe/austria", "at"),
        BELARUS("europe/belarus","by"),
        BELGIUM("europe/belgium","be"),
        BOSNIA_AND_HERZEGOVINA("europe/bosnia-herzegovina","ba"),
        BULGARIA("europe/bulgaria","bg"),
        CROATIA("europe/croatia","hr"),
        CYPRUS("europe/cyprus","cy"),
        CZECHIA("europe/czech-republic","cz"),
        DENMARK("europe/denmark","dk"),
        ESTONIA("europe/estonia","ee"),
        FINLAND("europe/finland","fi"),
        FRANCE("europe/france","fr"),
        GEORGIA("europe/georgia","ge"),
        GERMANY("europe/germany", "de"),
        GREAT_BRITAIN("europe/great-britain","gb"),
        GREECE("europe/greece","gr"),
        HUNGARY("europe/hungary","hu"),
        ICELAND("europe/iceland","is"),
        IRELAND_AND_NORTHERN_IRELAND("europe/ireland-and-northern-ireland","ie"),
        ITALY("europe/italy", "it"),
        KOSOVO("europe/kosovo","xk"),
        LATVIA("europe/latvia","lv"),
        LIECHTENSTEIN("europe/liechtenstein","li"),
        LITHUANIA("europe/lithuania","lt"),
        LUXEMBOURG("europe/luxembourg","lu"),
        MACEDONIA("europe/macedonia","mk"),
        MALTA("europe/malta","mt"),
        MOLDOVA("europe/moldova","md"),
        MONACO("europe/monaco","mc"),
        MONTENEGRO("europe/montenegro","me"),
        NETHERLANDS("europe/netherlands","nl"),
        NORWAY("europe/norway","no"),
        POLAND("europe/poland","pl"),
        PORTUGAL("europe/portugal","pt"),
        ROMANIA("europe/romania","ro"),
        SERBIA("europe/serbia","rs"),
        SLOVAKIA("europe/slovakia","sk"),
        SLOVENIA("europe/slovenia","si"),
        SPAIN("europe/spain","es"),
        SWEDEN("europe/sweden","se"),
        SWITZERLAND("europe/switzerland","ch"),
        TURKEY("europe/turkey","tr"),
        UKRAINE("europe/ukraine","ua"),
        WORLD(null, "world"),
        RUSSIA_CENTRAL_FED_DISTRICT("russia/central-fed-district", "ru_central"),
        RUSSIA_FAR_EASTERN_FED_DISTRICT("russia/far-eastern-fed-district", "ru_eastern"),
        RUSSIA_NORTH_CAUCASUS_FED_DISTRICT("russia/north-caucasus-fed-district", "ru_northcaucasus"),
        RUSSIA_NORTHWESTERN_FED_DISTRICT("russia/northwestern-fed-district", "ru_northwestern"),
        RUSSIA_SIBERIAN_FED_DISTRICT("russia/siberian-fed-district", "ru_siberian"),
        RUSSIA_SOUTH_FED_DISTRICT("russia/south-fed-district", "ru_south"),
        RUSSIA_URAL_FED_DISTRICT("russia/ural-fed-district", "ru_ural"),
        RUSSIA_VOLGA_FED_DISTRICT("russia/volga-fed-district", "ru_volga")

        ;

        /**
         * Used when no translation exists, e.g. "GREAT_BRITAIN" becomes "great britain" and then
         * "Great Britain".
         */
        private fun formatEnumName(value: String): String {
            val locale = Locale.getDefault()
            return value.toLowerCase(locale).split("_").joinToString(" ") { it.capitalize(locale) }
        }

        /**
         * @return Returns `Map` country name
         */
        val countryName: String
            get() = countryNames[id] ?: formatEnumName(name)

        /**
         * @return Returns country code, the part of `id` before the first underscore
         */
        val countryCode: String
            get() = id.split("_").first()

    }

    /**
     * progress is a 0–100 percent copied from Fetch in onStarted and onProgress.
     */
    data class DownloadingInfo(val id: Int, var progress: Int)

    /**
     * Progress events pass update(true, false); start, completion, cancel and error pass
     * update(true, true).
     */
    interface Callback {
        fun update(downloaded: Boolean = true, available: Boolean = true)
    }

    /**
     * Every listener event and downloadStart iterate this list, so callers add and remove their
     * own entries.
     */
    val callbacks = arrayListOf<Callback>()

    fun init(context: Context) {
        // Each line is split on "=" keeping the first and last parts, so a line without "=" maps
        // to itself; with duplicate keys toMap keeps the last one.
        val countryNamesList = context.resources.openRawResource(R.raw.countries_translations).bufferedReader().readText().split("\n").map { it.split("=").let { e -> Pair(e.first(), e.last()) } }.toMap()
        countryNames = HashMap(countryNamesList)

        // Init local world map
        initWorldMap(context)

        // The !! throws if the platform returns no NotificationManager.
        notificationManager  = ContextCompat.getSystemService(context, NotificationManager::class.java)!!

        // A concurrency limit of 1 makes queued maps download one after another; the OkHttp client
        // is restricted to HTTP/1.1 with two-minute call, connect and read timeouts, and failed
        // downloads retry up to 16 times.
        val fetchConfiguration = FetchConfiguration.Builder(context).setDownloadConcurrentLimit(1).enableLogging(true).setAutoRetryMaxAttempts(16).setHttpDownloader(
            OkHttpDownloader(
                OkHttpClient.Builder().apply { protocols(listOf(Protocol.HTTP_1_1)); callTimeout(2L, TimeUnit.MINUTES); connectTimeout(2L, TimeUnit.MINUTES); readTimeout(2L, TimeUnit.MINUTES) }.build()
            )
        ).build()
        fetch = Fetch.Impl.getInstance(fetchConfiguration)
        setListeners(context)
    }

    /**
     * For CZECHIA this downloads base URL + "europe/czech-republic.map" into
     * "czechia.downloading.map" and always returns true.
     */
    fun downloadStart(context: Context, item: Map): Boolean {
        val mapsDir = File(context.filesDir, "offline_maps").apply { mkdirs() };
        val temporaryMapFile =  File(mapsDir, "${item.name.lowercase()}.downloading.map")
        // The system property "dogtrace.maps.url" points downloads at another mirror (e.g. a local server).
        val url =  "${System.getProperty("dogtrace.maps.url", Constants.MAPSFORGE_URL)}${item.path}.map";
        val downloadRequest = Request(
            url = url,
            file = temporaryMapFile.path
        );
        downloadRequest.priority = Priority.HIGH
        downloadRequest.autoRetryMaxAttempts = 16
        downloadRequest.networkType = NetworkType.ALL
        // The listener rebuilds the Map from this tag with Map.valueOf, so it must stay the enum
        // name.
        downloadRequest.tag = item.name
        // Stored before enqueue so the callbacks run below already see the map as downloading; the
        // request id is read before enqueue and is what cancelDownload passes to Fetch.
        downloadingMaps[item] = DownloadingInfo(downloadRequest.id, 0)
        fetch.enqueue(downloadRequest);
        callbacks.forEach { it.update(true, true) }
        return true
    }

    /**
     * Does nothing for maps not being tracked; the entry itself is removed later in onCancelled.
     */
    fun cancelDownload(item: Map) {
        downloadingMaps[item]?.let { fetch.cancel(it.id) }
    }

    private fun setListeners(context: Context) {
        // Every notification for a download uses id download.id + 1024, so each event replaces
        // that download's previous notification.
        fetch.addListener(object : FetchListenerAdapter() {
            override fun onStarted(download: Download, downloadBlocks: List<DownloadBlock>, totalBlocks: Int) {
                // valueOf throws IllegalArgumentException if the tag is not an enum name.
                val item = Map.valueOf(download.tag!!)
                val builder = NotificationCompat.Builder(context, "dogtrace_map_downloading")
                    .setContentTitle(item.countryName)
                    .setSmallIcon(R.drawable.ic_download)
                    .setColor(context.color(R.color.colorPrimary))
                    .setProgress(100, download.progress, false)
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .setNotificationSilent()
                    .setOngoing(true)
                    .setShowWhen(false)
                    .setContentText("…")
                    .build()
                notificationManager.notify(download.id+1024, builder)
                // The null check skips downloads no longer tracked, e.g. after deleteAll cleared
                // the map.
                if(downloadingMaps[item] != null) {
                    downloadingMaps[item]!!.progress = download.progress
                }
                callbacks.forEach { it.update(true, false) }
            }

            override fun onCompleted(download: Download) {
                val item = Map.valueOf(download.tag!!)
                // The ongoing progress notification is cancelled first, then a plain "downloaded"
                // notification is posted under the same id.
                notificationManager.cancel(download.id+1024)
                val builder = NotificationCompat.Builder(context, "dogtrace_map_downloading")
                    .setContentTitle(item.countryName)
                    .setSmallIcon(R.drawable.ic_outline_map)
                    .setColor(context.color(R.color.colorPrimary))
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .setContentText(context.getString(R.string.mapdownload_map_downloaded))
                    .build()
                notificationManager.notify(download.id+1024, builder)
                val mapsDir = File(context.filesDir, "offline_maps").apply { mkdirs() };
                val temporaryMapFile =  File(mapsDir, "${item.name.lowercase()}.downloading.map")
                val mapFile =  File(mapsDir, "${item.name.lowercase()}.map")
                // Dropping ".downloading" from the name is what makes getDownloadedMaps list this
                // map as downloaded.
                temporaryMapFile.renameTo(mapFile)
                downloadingMaps.remove(item)
                callbacks.forEach { it.update(true, true) }
            }

            override fun onCancelled(download: Download) {
                val item = Map.valueOf(download.tag!!)
                // Only the notification is removed here; no completed notification is shown for a
                // cancel.
                notificationManager.cancel(download.id+1024)
                downloadingMaps.remove(item)
                callbacks.forEach { it.update(true, true) }
            }

            // The notification time is set to the expected finish, e.g. an ETA of 90000 ms shows a
            // time 90 seconds ahead; the text reads like "42% (12 MB / 30 MB)".
            override fun onProgress(download: Download, etaInMilliSeconds: Long, downloadedBytesPerSecond: Long) {
                val item = Map.valueOf(download.tag!!)
                val builder = NotificationCompat.Builder(context, "dogtrace_map_downloading")
                    .setContentTitle(item.countryName)
                    .setSmallIcon(R.drawable.ic_download)
                    .setColor(context.color(R.color.colorPrimary))
                    .setProgress(100, download.progress, false)
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .setNotificationSilent()
                    .setOngoing(true)
                    .setShowWhen(true)
                    .setWhen(System.currentTimeMillis() + etaInMilliSeconds)
                    .setContentText("${download.progress}% (${Formatter.formatShortFileSize(context, download.downloaded)} / ${Formatter.formatShortFileSize(context, download.total)})")
                    .build()
                notificationManager.notify(download.id+1024, builder)
                if(downloadingMaps[item] != null) {
                    downloadingMaps[item]!!.progress = download.progress
                }
                callbacks.forEach { it.update(true, false) }
            }

            // The error notification replaces the progress one and is not ongoing, so the user can
            // dismiss it; removing the entry makes the map listed as available again.
            override fun onError(download: Download, error: Error, throwable: Throwable?) {
                val item = Map.valueOf(download.tag!!)
                val builder = NotificationCompat.Builder(context, "dogtrace_map_downloading")
                    .setContentTitle(item.countryName)
                    .setSmallIcon(R.drawable.ic_outline_map)
                    .setColor(context.color(R.color.colorPrimary))
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .setContentText("${context.getString(R.string.bluetooth_notification_error)}: ${error.name}")
                    .build()
                error.throwable?.printStackTrace()
                notificationManager.notify(download.id+1024, builder)
                downloadingMaps.remove(item)
                callbacks.forEach { it.update(true, true) }
            }
        })
    }

    /**
     * Lists every map neither downloaded nor downloading, sorted with accents removed: NFD splits
     * "Č" into "C" plus a combining mark, which the regex drops, so it sorts under C. WORLD is
     * excluded once init has copied its file.
     */
    fun getAvailableMaps(context: Context): ArrayList<Map> {
        val downloadedMaps = getDownloadedMaps(context)
        return ArrayList(Map.values().filter { it !in downloadedMaps }.sortedBy { Normalizer.normalize(it.countryName, Normalizer.Form.NFD).replace(Regex("[^\\p{ASCII}]"), "") })
    }

    /**
     * File names map back to entries via nameWithoutExtension, e.g. "world.map" becomes WORLD; a
     * file whose name matches no entry makes valueOf throw. A missing directory gives null from
     * listFiles and so an empty list.
     */
    fun getDownloadedMaps(context: Context, withoutDownloading: Boolean = false): ArrayList<Map> {
        val mapsDir = File(context.filesDir, "offline_maps")
        val mapFiles = mapsDir.listFiles()?.filter { !it.name.contains(".downloading") }
        val downloadedMaps = mapFiles
            ?.map { Map.valueOf(it.nameWithoutExtension.uppercase()) }
            ?.toMutableList()
        // Unless withoutDownloading is set, maps still downloading are added, so callers treat
        // them as already taken.
        if(withoutDownloading) {
        } else {
            downloadedMaps?.addAll(downloadingMaps.keys)
        }
        return ArrayList(downloadedMaps?.sortedBy { Normalizer.normalize(it.countryName, Normalizer.Form.NFD).replace(Regex("[^\\p{ASCII}]"), "") } ?: listOf())
    }

    /**
     * Joins translated names of finished maps other than WORLD, e.g. "Austria, Czechia"; with none
     * it returns an empty string.
     */
    fun getDownloadedMapsAsFormattedString(context: Context): String {
        val f = StringBuilder()
        getDownloadedMaps(context, true).filter { it != Map.WORLD }.map { it.countryName }.forEach { f.append(it).append(", ") }
        return f.toString().removeSuffix(", ")
    }

    /**
     * The asset is copied only when the file is absent, so an existing world map is never
     * overwritten; the asset stream is closed in finally even if the write fails.
     */
    private fun initWorldMap(context: Context) {
        val worldMap = context.assets.open("world.map")
        val worldMapsDir = File(context.filesDir, "offline_maps").apply { mkdirs() }
        val worldMapFile = File(worldMapsDir, "world.map")
        try {
            if (!worldMapFile.exists()) {
                FileOutputStream(worldMapFile).use { it.write(worldMap.readBytes()) }
            }
        } finally {
            worldMap.close()
        }
    }

    /**
     * Deletes every map file including partial downloads and all Fetch records, then copies the
     * world map back so WORLD stays downloaded; callbacks are not notified here.
     */
    fun deleteAll(context: Context) {
        File(context.filesDir, "offline_maps").deleteRecursively()
        fetch.deleteAll()
        downloadingMaps.clear()
        initWorldMap(context)
        Toast.makeText(context, "All maps deleted", Toast.LENGTH_LONG).show()
    }

}
