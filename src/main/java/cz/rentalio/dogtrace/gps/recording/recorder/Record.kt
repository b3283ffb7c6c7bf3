/*
 * Builds a live tracking recording in memory and on disk. Each addState call turns the visible
 * collars and the phone's own fix into one TimeEntry in the current entries part. The part rolls
 * over once it is older than the fileSplit setting: the entries, infoFile and a summary derived
 * from them are saved, then new part files are created. pause and resume add marker entries, and
 * saveAll writes the final part, its summary, the info and the recording in a callback chain. The
 * actualEntries, actualSummary, allSummaries and infoFile fields are shared by all of these, and
 * init must create the first part before any of them runs.
 */
package cz.rentalio.dogtrace.gps.recording.recorder

import com.google.firebase.crashlytics.FirebaseCrashlytics
import cz.rentalio.dogtrace.gps.bluetooth.data.models.Collar
import cz.rentalio.dogtrace.gps.location.model.LocationData
import cz.rentalio.dogtrace.gps.recording.debug.RecorderLog
import cz.rentalio.dogtrace.gps.recording.debug.RecorderLogInstance
import cz.rentalio.dogtrace.gps.recording.io.RecorderDataManager
import cz.rentalio.dogtrace.gps.recording.models.entries.EntriesFile
import cz.rentalio.dogtrace.gps.recording.models.entries.Entry
import cz.rentalio.dogtrace.gps.recording.models.entries.TimeEntry
import cz.rentalio.dogtrace.gps.recording.models.entries.TimeEvent
import cz.rentalio.dogtrace.gps.recording.models.info.InfoFile
import cz.rentalio.dogtrace.gps.recording.models.summary.SummaryFile
import cz.rentalio.dogtrace.gps.recording.utils.StatsCounter
import cz.rentalio.dogtrace.gps.settings.Settings
import cz.rentalio.dogtrace.gps.settings.model.device.DeviceSettings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class Record(val recorder: Recorder) {

    private val context = recorder.context

    /**
     * Time of the last part-age check; starting at 0 means the first checkEntryFile call always
     * checks.
     */
    private var lastCheckEntry: Long = 0
    /**
     * Stays -1 only until createNewFiles runs in init; isActualPartOld measures the part's age
     * from it.
     */
    private var lastPartCreatedAt = -1L

    private var dataManager: RecorderDataManager
    private var actualSummary: SummaryFile? = null
    private lateinit var actualEntries: EntriesFile
    /**
     * Incremented before naming, so the first part is entries_part0001 and summary_part0001.json.
     */
    private var entriesIndex = 0
    var infoFile: InfoFile
    var statsCounter: StatsCounter

    /**
     * Summary objects of parts that have been rolled over, read by getAllPathsToRender; the open
     * part's summary stays in actualSummary.
     */
    private val allSummaries = arrayListOf<SummaryFile>()

    private fun now(): Long {
        return System.currentTimeMillis()
    }

    /**
     * Wall-clock milliseconds since startAt; pauses are not subtracted here.
     */
    fun getDuration(): Long {
        return now() - infoFile.startAt
    }

    /**
     * createNewFiles has to run here because actualEntries is lateinit and addState, pause and
     * resume append to it directly.
     */
    init {
        val created = now()
        infoFile = InfoFile(created, -1, settings = Settings.get().recorder, hunterSettings = Settings.get().hunter)
        statsCounter = StatsCounter(context)
        dataManager = RecorderDataManager(context)
        createNewFiles()
        RecorderLog.newInstance(id = infoFile.id )
    }

    // When recorder logging is enabled, failures of the block are reported instead of thrown
    private inline fun logged(name: String, block: () -> Unit) {
        // With logging disabled, exceptions propagate to the caller; with it enabled, the name is
        // logged only after the block succeeds.
        val instance = RecorderLog.instance
        if (instance.enabled) {
            try {
                block()
                instance.log(name)
            } catch (e: Exception) {
                RecorderLogInstance.lastReasonToEndRecord("Recording error ($e)")
                instance.log("$name -> exception $e")
                FirebaseCrashlytics.getInstance().recordException(e)
                e.printStackTrace()
            }
        } else {
            block()
        }
    }

    fun addState(devices: ArrayList<Collar>, myLocation: LocationData) {
        // While paused, no entry is written, but the rollover check still runs, so a long pause
        // still splits the files.
        if (recorder.isPaused) {
            checkEntryFile()
            return
        }
        logged("Record.addState") {
            statsCounter.addState(devices, myLocation)
            checkEntryFile()

            val entry = TimeEntry(now())
            val newDeviceList = entry.devices

            // Drops collars without GPS, waypoints and hidden collars; distinctBy keeps the first
            // collar for each deviceId, so a duplicated id yields a single entry.
            devices.mapNotNull {
                if (!it.isWithoutGps && it.type != "waypoint" && !it.isHidden(context)) it else null
            }.distinctBy {
                it.deviceId
            }.forEach {
                // Registers a config before the entry is built, so every device that appears in
                // the entries also has a devicesConfig record.
                checkDevice(it)
                val state = statsCounter[it.deviceId]
                val dE = Entry(it, state, context)
                newDeviceList.add(dE)
            }

            // The hunter's own position is appended last, after the collars, once the phone has a fix.
            if (myLocation.location != null) {
                val hunterCollar = Collar(myLocation)
                checkDevice(hunterCollar)
                val state = statsCounter[hunterCollar.deviceId]
                val hunterDE = Entry(hunterCollar, state, context)
                newDeviceList.add(hunterDE)
            }

            // Appended after checkEntryFile, so if a rollover just happened the entry goes into
            // the new part.
            actualEntries.data.add(entry)
        }
    }

    private fun checkDevice(device: Collar) {
        // Only the first sighting stores a color and name; later changes to the collar are not
        // written back to infoFile.
        if (!infoFile.devicesConfig.containsKey(device.deviceId)) {
            val config = DeviceSettings()
            config.color = device.color
            config.name = device.getName(context)
            infoFile.devicesConfig.put(device.deviceId, config)
        }
    }

    private fun checkEntryFile() {
        // Throttles the check to at most once per 5000 ms; calls at 6000, 9000 and 12000 ms check
        // at 6000 and 12000 only.
        if (now() - lastCheckEntry < 5000) return
        logged("Record.checkEntryFile") {
            lastCheckEntry = now()
            if (isActualPartOld()) {
                // Save failures are reported and swallowed, and createNewFiles still runs
                // afterwards, so the part rotates even if saving failed.
                try {
                    dataManager.save(actualEntries)
                    dataManager.save(infoFile)

                    val summary = actualSummary
                    if (summary != null) {
                        dataManager.save(createSummary(actualEntries, summary))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
                createNewFiles()
            }
        }
    }

    private fun createNewFiles() {
        logged("Record.createNewFiles") {
            // padStart gives four digits up to 9999; part 10000 gets a five-digit name.
            entriesIndex++
            lastPartCreatedAt = now()

            // The outgoing summary is kept in allSummaries before actualSummary is replaced.
            val old = actualSummary
            if (old != null) {
                allSummaries.add(old)
            }

            val index = entriesIndex.toString().padStart(4, '0')
            actualEntries = EntriesFile("entries_part$index")
            actualSummary = SummaryFile("summary_part$index.json")
        }
    }

    private fun isActualPartOld(): Boolean {
        val passedTime = now() - lastPartCreatedAt
        // fileSplit is in minutes; for example, 10 becomes 600000 ms, and the part counts as old
        // only when strictly past that.
        return passedTime > Settings.get().recorder.fileSplit * 1000 * 60
    }

    private fun createSummary(e: EntriesFile, s: SummaryFile): SummaryFile {
        RecorderLog.log("Record.createSummary")
        val entries = e.copy()
        val summary = s.copy()

        // Index-based walk so entries appended meanwhile don't break the iteration
        val data = entries.data
        for (i in 0 until Int.MAX_VALUE) {
            val entry = data.getOrNull(i) ?: break
            // PAUSED markers call pause() on the summary instead of being added as positions;
            // RESUMED and ordinary entries go through addEntry.
            if (entry.event == TimeEvent.PAUSED) {
                summary.pause()
            } else {
                summary.addEntry(entry)
            }
        }

        // Paths are encoded once, after every entry has been fed in.
        summary.encodePaths()
        return summary
    }

    fun saveAll(onSaved: (() -> Unit)? = null) {
        RecorderLog.log("Record.saveAll")
        // The order is entries, then summary, then infoFile with endAt set, then saveRecording,
        // then onSaved. If actualSummary is null, the chain stops after the entries and onSaved is
        // never called.
        GlobalScope.launch(Dispatchers.IO) {
            dataManager.save(actualEntries) {
                actualSummary?.let { summary ->
                    dataManager.save(createSummary(actualEntries, summary)) {
                        infoFile.run {
                            endAt = now()
                            dataManager.save(this) {
                                dataManager.saveRecording(this) {
                                    onSaved?.invoke()
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    fun pause() {
        logged("Record.pause") {
            statsCounter.addPause()
            // The pause marker is stamped 400 ms ahead of now(), while the matching state change
            // uses now().
            actualEntries.data.add(TimeEntry(now() + 400).apply { this.event = TimeEvent.PAUSED })
            infoFile.states.add(InfoFile.StateChange(InfoFile.State.PAUSED, now()))
        }
    }

    fun resume() {
        logged("Record.resume") {
            actualEntries.data.add(TimeEntry(now()).apply { this.event = TimeEvent.RESUMED })
            infoFile.states.add(InfoFile.StateChange(InfoFile.State.RESUMED, now()))
        }
    }

    fun getAllPathsToRender(): List<SummaryFile.Path> {
        RecorderLog.log("Record.getAllPathsToRender")
        return try {
            // The open part has no summary yet, so a temporary unnamed one is built from its
            // entries. Unlike createSummary, PAUSED markers are passed to addEntry here as well.
            val actual = SummaryFile("")
            val entries = actualEntries.data
            for (i in 0 until Int.MAX_VALUE) {
                val entry = entries.getOrNull(i) ?: break
                actual.addEntry(entry)
            }
            actual.encodePaths()

            val result = arrayListOf<SummaryFile.Path>()
            // Closed parts come first and the open part last, so the paths keep chronological
            // order.
            allSummaries.forEach {
                val paths = it.paths
                for (i in 0 until Int.MAX_VALUE) {
                    val path = paths.getOrNull(i) ?: break
                    // Colors are re-read from the current settings on every call and written into
                    // the path objects themselves.
                    path.color = colorById(path.deviceId)
                    result.add(path)
                }
            }

            val actualPaths = actual.paths
            for (i in 0 until Int.MAX_VALUE) {
                val path = actualPaths.getOrNull(i) ?: break
                path.color = colorById(path.deviceId)
                result.add(path)
            }

            // Hidden devices are filtered out after merging. Any exception during the build yields
            // an empty list instead of a partial one.
            result.filter { path ->
                !Settings.get().getDeviceSettings(context, path.deviceId).isHidden
            }.onEach {
                it.optimizePath()
            }

        } catch (e: Exception) {
            e.printStackTrace()
            arrayListOf()
        }
    }

    private fun colorById(deviceId: Int): Int {
        // deviceId -4 takes its color from the hunter settings; every other id uses its own device
        // settings.
        return if (deviceId != -4) {
            Settings.get().getDeviceSettings(context, deviceId).color
        } else {
            Settings.get().hunter.color
        }
    }

    fun deleteAll() {
    }
}
