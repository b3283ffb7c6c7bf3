/*
 * Converts a v1 recording, read from track.geojson and info.json, into split entries files,
 * summary files and an info file. prepareData flattens each feature's time array into one
 * time-sorted map. createFiles cuts that timeline into numbered parts. It then saves the entries,
 * the summaries, the info and the recording registration in that order, and finally signals
 * onConverted.
 */
package cz.rentalio.dogtrace.gps.recording.backwardcomptibility.v1

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import cz.rentalio.dogtrace.gps.recording.io.RecorderDataManager
import cz.rentalio.dogtrace.gps.recording.models.entries.DeviceList
import cz.rentalio.dogtrace.gps.recording.models.entries.EntriesFile
import cz.rentalio.dogtrace.gps.recording.models.entries.Entry
import cz.rentalio.dogtrace.gps.recording.models.entries.TimeEntry
import cz.rentalio.dogtrace.gps.recording.models.info.InfoFile
import cz.rentalio.dogtrace.gps.recording.models.summary.SummaryFile
import cz.rentalio.dogtrace.gps.settings.model.RecordSettings
import cz.rentalio.dogtrace.gps.settings.model.device.DeviceSettings
import cz.rentalio.dogtrace.gps.settings.model.device.HunterSettings
import java.io.File
import java.util.SortedMap

class V1RecordConverter(
    val context: Context,
    file: String,
    val onConverted: () -> Unit
) {

    private val dir = File(File(context.filesDir, "tracks"), file)

    fun convert() {
        createFiles(openOldFile("track.geojson"), openOldFile("info.json"))
    }

    private inline fun <reified V> openOldFile(filename: String): V {
        val gson = Gson()
        val json = File(dir, filename).readText()
        return gson.fromJson(json, V::class.java)
    }

    private fun createFiles(oldData: V1RecordModel, oldInfo: V1RecordInfoModel) {
        val manager = RecorderDataManager(context)

        val entries = mutableListOf<EntriesFile>()
        val summaries = mutableListOf<SummaryFile>()

        fun addPart(part: Int) {
            // Part 3 yields entries_part0003 and summary_part0003.json; the entries and summaries
            // lists always grow in step, so last() on each refers to the same part.
            val partStr = part.toString().padStart(4, '0')
            entries.add(EntriesFile("entries_part$partStr"))
            summaries.add(SummaryFile("summary_part$partStr.json"))
        }

        // Missing start, end and size values fall back to zero rather than failing the conversion.
        val startTimestamp = oldInfo.startTimestamp ?: 0
        val endTimestamp = oldInfo.endTimestamp ?: 0
        val size = oldInfo.size?.toLong() ?: 0L
        val label: String? = oldInfo.name
        val huntingSettings = HunterSettings()
        val recordingSettings = RecordSettings()
        recordingSettings.fileSplit = 4
        val deviceSettings = HashMap<Int, DeviceSettings>()
        // Features without properties still get a device entry with default values
        oldData.features?.map {
            it?.properties
        }?.forEach {
            val settings = DeviceSettings()
            // A later feature with the same deviceId replaces the earlier settings.
            val devId = it?.deviceId ?: 0
            settings.color = it?.color ?: 0xff000000.toInt()
            settings.name = it?.name ?: "Dog"
            deviceSettings[devId] = settings
        }

        val info =
            InfoFile(
                startTimestamp,
                endTimestamp,
                size = size,
                trackName = label,
                hunterSettings = huntingSettings,
                settings = recordingSettings,
                devicesConfig = deviceSettings,
                version = 7,
                v1Stats = true
            )

        var currentPart = 1
        var startEntry = 0L
        prepareData(oldData).forEach {
            // The first entry always opens part 1. After that, an entry 240000 or more past the
            // current part's first timestamp opens the next part: a part starting at 1000 takes an
            // entry at 240999, and an entry at 241000 opens a new part.
            if (startEntry == 0L || it.value.timestamp >= startEntry + 240000) {
                addPart(currentPart)
                startEntry = it.value.timestamp
                currentPart++
            }
            entries.last().data.add(it.value)
            summaries.last().addEntry(it.value)
        }

        // Paths are encoded only after every entry has been added, and before the summaries are
        // written.
        summaries.forEach {
            it.encodePaths()
        }

        entries.forEach {
            manager.save(it, false)
        }

        summaries.forEach {
            manager.save(it, false)
        }

        // The recording is registered only inside the info-save callback, after all part files are
        // saved; onConverted is posted to the main looper so it runs on the main thread.
        manager.save(info) {
            manager.saveRecording(info) {
                Handler(Looper.getMainLooper()).post { onConverted() }
            }
        }
    }

    /**
     * Times are offsets added to the geojson's trackInfo start, or zero if it is absent. Samples
     * from different features with the same absolute time merge into one TimeEntry.
     */
    private fun prepareData(data: V1RecordModel): SortedMap<Long, TimeEntry> {
        val entries = HashMap<Long, TimeEntry>()

        data.features?.forEach feature@{ feature ->
            if (feature == null) return@feature

            feature.properties?.time?.forEachIndexed { index, time ->
                putEntry(entries, time + (data.trackInfo?.startTimestamp ?: 0), Entry(feature, index))
            }
        }

        return entries.toSortedMap()
    }

    private fun putEntry(
        map: HashMap<Long, TimeEntry>,
        time: Long,
        entry: Entry
    ) {
        // An existing TimeEntry for this time receives the entry; otherwise a new one holding only
        // this entry is stored.
        map[time]?.devices?.add(entry) ?: map.put(time, TimeEntry(time, DeviceList().apply {
            add(entry)
        }))
    }

}
