/*
 * Replays a recorded track on the map as an Android service, stepping a simulated clock through
 * the recording and pushing each entry's positions to the map and the collar list. onStartCommand
 * loads the summaries and info through PlayerDataManager, then starts the timer, and each tick
 * applies the entry the clock has reached. State lives in the companion object, so the UI reads
 * and drives playback (controller, callbacks, hidden devices, pause flag) without binding.
 * Playback follows playTrack, then onStartCommand, then the timer ticks, and destroy stops the
 * service on the next tick, where onDestroy restores the map, the recorder and the cached collars.
 */
package cz.rentalio.dogtrace.gps.recording.player

import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log

import cz.telvotor.uiutils.runDelayed
import cz.rentalio.dogtrace.gps.callWhen
import cz.rentalio.dogtrace.gps.bluetooth.data.BluetoothInputManager
import cz.rentalio.dogtrace.gps.bluetooth.data.models.Collar
import cz.rentalio.dogtrace.gps.bluetooth.data.models.RecordedHand
import cz.rentalio.dogtrace.gps.location.model.Coords
import cz.rentalio.dogtrace.gps.map.MapController
import cz.rentalio.dogtrace.gps.map.updaters.lines.AbstractPathUpdater
import cz.rentalio.dogtrace.gps.recording.debug.RecorderLog
import cz.rentalio.dogtrace.gps.recording.io.PlayerDataManager
import cz.rentalio.dogtrace.gps.recording.models.entries.EntriesFile
import cz.rentalio.dogtrace.gps.recording.models.entries.TimeEntry
import cz.rentalio.dogtrace.gps.recording.models.entries.TimeEvent
import cz.rentalio.dogtrace.gps.recording.models.info.InfoFile
import cz.rentalio.dogtrace.gps.recording.models.summary.SummaryFile
import cz.rentalio.dogtrace.gps.recording.recorder.Recorder
import cz.rentalio.dogtrace.gps.recording.utils.StatsCounter
import cz.rentalio.dogtrace.gps.settings.model.device.HunterSettings

class TrackPlayer : Service() {
    /**
     * Assigned in onStartCommand before the track loads, so it must not be read earlier.
     */
    lateinit var io: PlayerDataManager

    /**
     * Playback position and speed, shared through the companion's controller; time is an absolute
     * timestamp on the same clock as info.startAt and the entry timestamps.
     */
    inner class Controller(var playing: Boolean = true, var speedIndex: Int = 0, var time: Long) {
        // Time played since the start of the recording
        private val milisElapsed: Long
            get() = controller?.let { it.time - (info?.startAt ?: 0) } ?: 0

        /**
         * Index of the last split window that has fully elapsed, with -1 meaning none has. With
         * fileSplit 5 a window is 300000 ms, so 720000 ms elapsed gives 2 - 1 = 1, the summaries
         * at index 0 and 1. getEntriesFile adds 2 to load the current window's entries file.
         */
        fun getCountOfSummaryFiles(): Long {
            val fineSplit = info?.settings?.fileSplit ?: 1
            return milisElapsed / (fineSplit * 60 * 1000) - 1
        }

        /**
         * While true, ticks still notify callbacks but skip update(); setting it to true clears it
         * again after 700 ms.
         */
        var pauseAfterMove = false
            set(value) {
                field = value
                if (value) {
                    runDelayed(700) {
                        pauseAfterMove = false
                    }
                }
            }

        fun addTime(t: Long) {
            time += t
        }

        /**
         * Stops the service at once, unlike the companion's destroy, which waits for the next
         * timer tick.
         */
        fun destroy() {
            this@TrackPlayer.stopSelf()
        }

        /**
         * Resets the player path without keeping its lines, then redraws devices from the last
         * entry before the latest pause (or the current time); does nothing when no map exists.
         */
        fun rerenderAllTracks(context: Context) {
            MapController.instance?.let {
                it.playerPathUpdater?.reset(false)
                this@TrackPlayer.drawLastCollars(context)
            }
        }

        /**
         * Clamped to the SPEEDS bounds, so calls at the top or bottom end change nothing.
         */
        fun speedUp() {
            if (speedIndex >= SPEEDS.size - 1) return
            speedIndex++
            timer.setSpeed(SPEEDS[speedIndex])
        }

        fun speedDown() {
            if (speedIndex <= 0) return
            speedIndex--
            timer.setSpeed(SPEEDS[speedIndex])
        }

        /**
         * Listeners receive the companion's controller, which is not necessarily this instance.
         */
        fun playOrPause() {
            playing = !playing
            callbacks.forEach { listener ->
                controller?.let { listener.onUpdate(it) }
            }
        }

        /**
         * Takes the latest recorded state strictly before time and sets isPaused from it; with no
         * earlier state isPaused is left as it was.
         */
        fun checkPauseState() {
            run loop@{
                info?.states?.sortedBy { it.timestamp }?.reversed()?.forEach {
                    if (it.timestamp < time) {
                        isPaused = it.state == InfoFile.State.PAUSED
                        return@loop
                    }
                }
            }
        }
    }

    interface Callback {
        fun onUpdate(controller: Controller)
    }

    /**
     * Drives playback; each tick advances the clock by defaultPeriod, and setSpeed gets the chosen
     * SPEEDS value.
     */
    private var timer = TrackPlayerRepeatingTimer()
    /**
     * One-shot hook, set in onStartCommand and cleared by the first update(), that marks the
     * service as running.
     */
    private var onUpdatingStarted: (() -> Unit)? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        RecorderLog.newInstance("player")

        onUpdatingStarted = {
            isServiceRunning = true
        }

        io = PlayerDataManager(this)

        // reset
        lastHand = null
        // Cleared so getEntriesFile cannot hand back an entries file from a previously played
        // track.
        actualEntriesFile = null
        summaries = arrayListOf()

        // Without a path nothing loads and no timer starts, but the service stays started.
        intent ?: return START_STICKY
        val path = intent.getStringExtra("path") ?: return START_STICKY

        // A running live recording is paused for the duration of playback; onDestroy resumes it.
        val rec = Recorder.instance(this)
        if (rec.isRunning) {
            rec.setPause(pause = true, forceMove = true)
        }

        // Live collars are cached before the list is cleared, so onDestroy can restore them with
        // applyFromCache.
        BluetoothInputManager.cacheCollars()
        BluetoothInputManager.clearCollars()

        MapController.instance?.let { map ->
            map.resetCollarLayer()
            map.resetRecorderTrackLayer()
            map.followLocation = MapController.LocationFollowMode.FREE
        }

        // Runs once the track is ready. Paths must be decoded and coloured before startUpdater,
        // because the first render reads them.
        io.loadTrack(path) {
            summaries = io.loadSummaries()
            info = io.loadPlayingInfo()

            summaries.forEach {
                it.decodePaths()
                val info = info ?: return@forEach
                it.initColors(info)
            }

            startUpdater()

            // Waits for the first update() to set isServiceRunning, polling every 100 ms up to 100
            // times, then tells the caller loading is done and redraws everything a second later.
            callWhen({ isServiceRunning }, checkDelayInMs = 100, maxChecks = 100) {
                loadCallback?.invoke()
                runDelayed(1000) {
                    controller?.rerenderAllTracks(this@TrackPlayer)
                    MapController.instance?.showAllCollars()
                }
            }
        }

        return START_STICKY
    }

    /**
     * The clock starts at the recording's start, or 0 when no info was loaded.
     */
    fun startUpdater() {
        controller = Controller(time = info?.startAt ?: 0)
        // Each tick runs update() inside the callback loop, so no entries are applied while no
        // callbacks are registered.
        timer.start {
            val controller = TrackPlayer.controller
            if (controller != null && controller.playing) {
                callbacks.forEach { listener ->
                    listener.onUpdate(controller)
                    if (!controller.pauseAfterMove) {
                        update()
                    }
                }

                // The clock stops advancing once it passes startAt + duration, so playback holds
                // on the final state instead of running past the end.
                if (((info?.startAt ?: 0) + (info?.duration ?: 0)) >= controller.time) {
                    TrackPlayer.controller?.addTime(timer.defaultPeriod)
                }
            }

            // The companion's destroy only raises this flag; the service stops here on the next
            // tick.
            if (serviceStopRequest) {
                this@TrackPlayer.stopSelf()
            }
        }
    }


    private fun getActualEntry(context: Context): TimeEntry? {
        // The latest entry the playback time has reached (-1 marks an unreadable line); before the
        // first entry, the last one recorded at the first entry's time, so a seek to the start shows it.
        val data = getEntriesFile(context)?.data ?: return null
        val first = data.firstOrNull { it.timestamp != -1L }?.timestamp ?: return null
        return data.lastOrNull { it.timestamp != -1L && it.timestamp <= maxOf(controller?.time ?: 0, first) }
    }

    private var lastEntryBroadcasted: Long? = null
    /**
     * Applies the entry the clock has reached. A position entry clears the pause and moves the
     * devices, a PAUSED event archives the open lines, a DEBUG event is logged, and any other
     * event is ignored.
     */
    private fun update() {
        val entry = getActualEntry(this@TrackPlayer)

        if (entry != null) {
            // Each entry is applied once. Ticks that still point at the same entry return early.
            if (lastEntryBroadcasted != null) {
                if (lastEntryBroadcasted == entry.timestamp) {
                    return
                }
            }

            lastEntryBroadcasted = entry.timestamp

            when (entry.event) {
                null -> {
                    resume()
                    updateDevices(entry)
                }

                TimeEvent.DEBUG -> {
                    log("debug: ${entry.event?.data}")
                }

                TimeEvent.PAUSED -> {
                    pause()
                }

                else -> Unit
            }
        }

        // Only the first call schedules this; 100 ms later it clears the collar list and runs the
        // hook that sets isServiceRunning.
        if (onUpdatingStarted != null) {
            runDelayed(100) {
                BluetoothInputManager.clearCollars()
                onUpdatingStarted?.invoke()
                onUpdatingStarted = null
            }
        }
    }

    private fun pause() {
        isPaused = true
        // Lines are archived without joining the last point, so the path after the resume starts a
        // new segment instead of bridging the pause.
        MapController.instance?.playerPathUpdater?.archiveAllActiveLines(withLastPointConnection = false)
    }

    private fun resume() {
        isPaused = false
    }

    /**
     * Rebuilds the handler and collar state from one entry. withLineConnection set to false
     * redraws the positions without extending the tracks.
     */
    private fun updateDevices(
        timeEntry: TimeEntry,
        withLineConnection: Boolean = true
    ) {
        lastHand = RecordedHand()

        val collars = arrayListOf<Collar>()

        for (data in timeEntry.devices) {
            // A my_location device is the handler's own position. It fills lastHand, with the
            // colour taken from the info or black by default, instead of becoming a collar.
            if (data.type == "my_location") {
                lastHand?.apply {
                    this.setCoordinates(data.coordinates.lat, data.coordinates.lng)
                    this.setAccuracyOfGPS(data.accuracy)
                    this.setBattery(data.battery)
                    this.elevation = data.altitude
                    this.setSpeed(data.speed)

                    val hunterSettings = HunterSettings()
                    hunterSettings.color = info?.hunterSettings?.color ?: Color.BLACK
                    hunterSettings.name = info?.hunterSettings?.name

                    this.setProperties(hunterSettings)
                }

                data.stats?.let {
                    actualStats[data.deviceId] = it
                }

                MapController.instance?.apply {
                    lastHand?.let {
                        locationUpdater.updateLocation(it)

                        if (withLineConnection) {
                            playerPathUpdater.addPoint(Collar(it))
                        }
                    }
                }

                continue
            }

            // A device that fails to convert is logged and skipped, so the other devices in the
            // entry still show.
            try {
                data.stats?.let {
                    actualStats[data.deviceId] = it
                }

                val collar = Collar().apply {
                    this.latitude = data.coordinates.lat.toString()
                    this.longitude = data.coordinates.lng.toString()
                    this.setAccuracyOfGPS(data.accuracy)
                    this.setBatteryStatus(data.battery)
                    this.deviceId = data.deviceId
                    this.setElevation(data.altitude)
                    this.id = data.position
                    this.signalStrength = data.signal
                    this.speed = data.speed
                    this.status = if (data.isMoving) "moving" else "stopped"
                    this.setBarking(data.bark)
                    this.setOldInRecording(data.oldData)
                    this.bearing = data.bearing

                    // Colour and name come from the recording's device config keyed by deviceId;
                    // devices missing from it keep the Collar defaults.
                    info?.devicesConfig?.get(data.deviceId)?.let { color ->
                        this.color = color.color
                        this.setName(color.name)
                    }
                }

                collars.add(collar)

                if (withLineConnection) {
                    MapController.instance?.playerPathUpdater?.addPoint(collar)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Hidden devices are left out of the collar list but still get path points above. lastHand
        // is always set at the top of this method.
        BluetoothInputManager.put(
            collars.filter { !isHidden(it.deviceId) },
            lastHand!!
        )
    }

    /**
     * Used after a reset to redraw the current positions; reset(true) is called only after those
     * positions are applied.
     */
    private fun drawLastCollars(context: Context) {
        try {
            findLastEntry(context)?.let {
                updateDevices(it, false)
                MapController.instance?.playerPathUpdater?.reset(true)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns the pause timestamp only when the latest state before the current time is PAUSED. A
     * RESUMED state, or no earlier state, gives null.
     */
    private fun lastPauseTimestamp(): Long? {
        val states = info?.states?.sortedBy { it.timestamp } ?: return null
        for (entry in states.reversed()) {
            if (entry.timestamp < controller!!.time) {
                return when (entry.state) {
                    InfoFile.State.PAUSED -> {
                        entry.timestamp
                    }

                    InfoFile.State.RESUMED -> {
                        null
                    }
                }
            }
        }

        return null
    }

    /**
     * While paused, the devices are shown as they were just before the pause rather than at the
     * clock's time. The file is chosen by that timestamp, so the search stays inside one split
     * window.
     */
    private fun findLastEntry(context: Context): TimeEntry? {
        val pauseTimestamp = lastPauseTimestamp() ?: controller!!.time
        val file = getEntriesFileByTimestamp(context, pauseTimestamp) ?: return null

        for (entry in file.data.reversed()) {
            if (entry.timestamp != -1L && entry.timestamp < pauseTimestamp && entry.devices.isNotEmpty() && entry.event == null) {
                return entry
            }
        }

        // Before the file's first positions (a seek to the start), the first ones.
        return file.data.firstOrNull { it.timestamp != -1L && it.devices.isNotEmpty() && it.event == null }
    }

    fun log(text: String) {
        Log.d("TrackPlayer", text)
    }

    /**
     * Map changes are posted to the main looper, since the service may be stopped from the timer.
     */
    override fun onDestroy() {
        super.onDestroy()
        timer.cancel()
        isServiceRunning = false
        isEnabled = false
        MapController.instance?.let { map ->
            Handler(Looper.getMainLooper()).post {
                map.resetRecorderTrackLayer()
                map.resetPlayerTrackLayer()
                map.resetCollarLayer()
                map.followLocation = MapController.LocationFollowMode.FREE

                val recorder = Recorder.instance(map.context)
                if (recorder.isRunning) {
                    recorder.setPause(pause = false, forceMove = true)
                }

                map.recorderPathUpdater.reset(false)

                map.playerPathUpdater.destroy()

                // Brings back the live collars cached in onStartCommand.
                BluetoothInputManager.applyFromCache()
                map.repositionWhenResumed = true
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * Static so the UI can observe and control playback while the service runs; every field is
     * shared process-wide.
     */
    companion object {
        var controller: Controller? = null
        var lastHand: RecordedHand? = null
        var isPaused = false
        var isEnabled = false
        var info: InfoFile? = null

        /**
         * Speed multipliers passed to timer.setSpeed; speedIndex 0 selects 1 and the last index
         * selects 40.
         */
        val SPEEDS = arrayOf(1, 2, 3, 4, 6, 8, 10, 15, 20, 25, 30, 40)
        var callbacks = arrayListOf<Callback>()
        private var loadCallback: (() -> Unit)? = null
        internal var summaries: ArrayList<SummaryFile> = arrayListOf()
        private var serviceStopRequest = false
        var isServiceRunning = false
        private var actualEntriesFile: EntriesFile? = null
        var actualStats = hashMapOf<Int, StatsCounter.Stats>()

        /**
         * deviceId to hidden flag; a missing key counts as visible.
         */
        private var hiddenAnimals = hashMapOf<Int, Boolean>()

        /**
         * Resets the stop request and the hidden devices before starting the service, so the flags
         * do not carry over from a previous track.
         */
        fun playTrack(context: Context, path: String, loadCallback: () -> Unit) {
            this.loadCallback = loadCallback
            serviceStopRequest = false
            hiddenAnimals = hashMapOf()
            isEnabled = true
            context.startService(
                Intent(
                    context, TrackPlayer::class.java
                ).apply {
                    putExtra("path", path)
                })
        }

        /**
         * Builds every device's polylines up to the current time. Fully elapsed windows come from
         * the precomputed summary paths, and the current window is rebuilt from the entries file
         * up to controller.time. That part is split into separate lines at PAUSED events and
         * whenever a device's barking state changes.
         */
        fun getAllPaths(context: Context): HashMap<Collar, ArrayList<AbstractPathUpdater.PathData>> {
            data class LineData(
                val deviceId: Int,
                val barking: Boolean,
                val coords: ArrayList<Coords> = arrayListOf()
            )

            val lines: ArrayList<LineData> = arrayListOf()
            val result = hashMapOf<Int, Collar>()

            // With count 1, summaries 0 and 1 are taken; with -1 (still in the first window) none
            // are, and everything comes from entries.
            summaries.forEachIndexed { i, summary ->
                if (i <= (controller?.getCountOfSummaryFiles() ?: 0)) {
                    summary.paths.forEach { path ->
                        Collar().apply {
                            this.deviceId = path.deviceId
                            this.color = path.color ?: Color.BLACK
                        }.also {
                            result[it.deviceId] = it
                        }

                        lines.add(
                            LineData(
                                path.deviceId,
                                path.bark,
                                path.points.mapTo(ArrayList()) { Coords(it) }
                            )
                        )
                    }
                }
            }

            // The line each device is currently extending; lines move into lines only when
            // flushed.
            val lastLines = hashMapOf<Int, LineData>()

            // Moves one device's open line (or every line when deviceId is null) into lines,
            // dropping consecutive duplicate points, then forgets it.
            fun flush(deviceId: Int? = null) {
                if (lastLines.isNotEmpty()) {
                    lastLines.forEach { (id, line) ->
                        if (deviceId == null || deviceId == id) {
                            lines.add(
                                LineData(
                                    id,
                                    line.barking,
                                    line.coords.filterIndexed { i, c -> i == 0 || c != line.coords[i - 1] }.toMutableList() as ArrayList<Coords>
                                )
                            )
                        }
                    }

                    if (deviceId != null) {
                        lastLines.remove(deviceId)
                    } else {
                        lastLines.clear()
                    }
                }
            }

            run {
                val entries = getEntriesFile(context)?.data
                entries?.forEachIndexed { i, entry ->
                    val previousEntry = entries.getOrNull(i - 1)

                    // Entries are in time order, so the first one past the clock ends the scan
                    // after the open lines are flushed.
                    if (entry.timestamp > (controller?.time ?: 0)) {
                        flush()
                        return@run
                    }

                    // A pause closes every open line, so no line bridges the gap.
                    if (entry.event == TimeEvent.PAUSED) {
                        flush()
                    }

                    // zaznamena coordy kolizara ...
                    entry.devices.forEach { device ->
                        val isBarking = device.isBarking

                        if (previousEntry != null) { // nastala zmena stavu stekania, tak vytvor novu polylajn
                            if (isBarking != previousEntry.devices?.firstOrNull { it.deviceId == device.deviceId }?.isBarking) {
                                flush(device.deviceId)

                                // The new line starts at the device's previous coordinate, so the
                                // segments touch. When the previous entry lacks the device, the
                                // comparison with null still flushes, and no seed point is added.
                                previousEntry.devices.firstOrNull { it.deviceId == device.deviceId }
                                    ?.let {
                                        val currentLine =
                                            lastLines.getOrPut(device.deviceId) {
                                                LineData(device.deviceId, device.isBarking)
                                            }

                                        currentLine.coords.add(
                                            it.coordinates
                                        )
                                    }
                            }
                        }

                        // Collars from summaries keep their colour; a device seen only in entries
                        // gets the device config colour or black.
                        if (result[device.deviceId] == null) {
                            result[device.deviceId] = Collar().apply {
                                this.deviceId = device.deviceId
                                this.color = info?.devicesConfig?.get(device.deviceId)?.color
                                    ?: Color.BLACK
                            }
                        }

                        val currentLine = lastLines.getOrPut(device.deviceId) {
                            LineData(device.deviceId, device.isBarking)
                        }

                        currentLine.coords.add(
                            device.coordinates
                        )
                    }
                }

                flush()
            }

            // Groups the finished lines by device, one entry per collar, each with its barking
            // flag.
            return HashMap<Collar, ArrayList<AbstractPathUpdater.PathData>>().apply {
                result.forEach {
                    this[it.value] = lines.filter { line ->
                        line.deviceId == it.value.deviceId
                    }.mapTo(ArrayList()) {
                        AbstractPathUpdater.PathData(it.coords, it.barking)
                    }
                }
            }
        }

        /**
         * Caches one entries file and reloads only when the clock moves to another split window.
         * With no controller it returns whatever is cached, and on any load error it returns null.
         */
        fun getEntriesFile(context: Context): EntriesFile? {
            try {
                controller?.let {
                    // Window number plus 2, so elapsed 0 to 299999 ms with fileSplit 5 gives file
                    // 1.
                    val countOfFiles = it.getCountOfSummaryFiles() + 2

                    if (actualEntriesFile?.index == null || countOfFiles != actualEntriesFile!!.index) {
                        actualEntriesFile = PlayerDataManager(context).loadEntriesFile(
                            countOfFiles.toInt()
                        ).apply {
                            this.index = countOfFiles
                        }
                    }
                }

                return actualEntriesFile
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return null
        }


        /**
         * Same window formula as getEntriesFile, but for any timestamp and without caching. With
         * fileSplit 5, startAt + 720000 gives 2 - 1 + 2 = 3. Without info the exception is caught
         * and null is returned.
         */
        fun getEntriesFileByTimestamp(context: Context, timestamp: Long): EntriesFile? {
            try {
                val index =
                    ((timestamp - info!!.startAt) / (60_000 * (info?.settings?.fileSplit
                        ?: 1)) - 1) + 2

                return PlayerDataManager(context).loadEntriesFile(index.toInt()).apply {
                    this.index = index
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return null
        }

        /**
         * Only raises the flag; the service stops on the next timer tick.
         */
        fun destroy(context: Context) {
            serviceStopRequest = true
        }

        fun isHidden(deviceId: Int): Boolean {
            return hiddenAnimals[deviceId] == true
        }

        /**
         * Redraws tracks and clears the device's marker only while a controller exists; otherwise
         * the flag is just stored for the next render.
         */
        fun setHidden(
            context: Context,
            deviceId: Int,
            hidden: Boolean
        ) {
            hiddenAnimals[deviceId] = hidden

            controller?.let {
                it.rerenderAllTracks(context)
                MapController.instance?.resetCollarLayer()
                MapController.instance?.collarUpdater?.clear(deviceId)
            }
        }
    }
}
