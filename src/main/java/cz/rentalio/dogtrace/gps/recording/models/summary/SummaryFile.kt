/*
 * Groups GPS samples from a recording into per-device track segments, splits a device's track
 * whenever its barking flag flips or the recording is paused, and turns the segments into encoded
 * polylines for storage. addEntry feeds the cachedPaths map, pause closes the open segments, and
 * encodePaths copies every cached segment into the paths list. After loading, decodePaths rebuilds
 * the points and initColors assigns display colours from an InfoFile. When RecorderLog is enabled,
 * the mutators catch any exception, report it to Crashlytics and record it as the last reason the
 * recording ended; otherwise the same steps run unguarded.
 */
package cz.rentalio.dogtrace.gps.recording.models.summary

import android.util.Log

import com.google.android.gms.maps.model.LatLng
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.maps.android.PolyUtil

import cz.rentalio.dogtrace.gps.recording.debug.RecorderLog
import cz.rentalio.dogtrace.gps.recording.debug.RecorderLogInstance
import cz.rentalio.dogtrace.gps.recording.models.RecordFile
import cz.rentalio.dogtrace.gps.recording.models.entries.Entry
import cz.rentalio.dogtrace.gps.recording.models.entries.TimeEntry
import cz.rentalio.dogtrace.gps.recording.models.info.InfoFile
import cz.rentalio.dogtrace.gps.settings.Settings
import cz.rentalio.dogtrace.gps.location.utils.LocationUtils
import cz.rentalio.dogtrace.gps.toJson

/**
 * Only name, paths and pausedAtEnd are constructor properties, so only they take part in the
 * generated equals, hashCode, copy and toString; the segment cache below is left out of all of
 * them.
 */
data class SummaryFile(override var name: String,
                       val paths: ArrayList<Path> = ArrayList(),
                       var pausedAtEnd: Boolean = false
): RecordFile(name) {
    /**
     * A bare device id key holds the segment still growing for that device; a key of the form
     * id_millis holds a finished segment. Being transient, it is skipped by serializers that
     * honour that modifier.
     */
    @Transient
    private val cachedPaths = HashMap<String, Path>()

    /**
     * Appends each device sample of the entry to that device's open segment. When the sample's
     * barking flag differs from the open segment's, that segment is archived under id_millis and a
     * new one starts with the old last point and then the new sample, so the drawn line stays
     * continuous. Example: device 5 holds A,B with bark false; sample C with bark true leaves
     * 5_<millis> = A,B and 5 = B,C.
     */
    fun addEntry(timeEntry: TimeEntry) {
        val instance = RecorderLog.instance
        if (instance.enabled) {
            try {
                for (device in timeEntry.devices) {
                    if (device.deviceId == 9300013) {
                        Log.d("BarkTest", "entry: ${device.deviceId}, bark: ${device.isBarking.toString()}")
                    }
                    if (cachedPaths.containsKey(device.deviceId.toString())) {
                        if (device.isBarking != cachedPaths[device.deviceId.toString()]!!.bark) {
                            if (device.deviceId == 9300013)
                                Log.d("BarkTest", "change")
                            // Read before the segment is moved; last() needs a non-empty list, and
                            // every segment put into the cache here gets at least one point when
                            // it is created.
                            val lastPoint = cachedPaths[device.deviceId.toString()]!!.points.last()
                            // The same Path object is re-keyed, not copied; the millisecond
                            // timestamp keeps successive archived segments of one device apart.
                            cachedPaths["${device.deviceId.toString()}_${System.currentTimeMillis()}"] = cachedPaths[device.deviceId.toString()]!!
                            if (device.deviceId == 9300013)
                                Log.d("BarkTest", "old: ${cachedPaths[device.deviceId.toString()]!!.points.toJson()}")
                            cachedPaths.remove(device.deviceId.toString())
                            cachedPaths[device.deviceId.toString()] = Path(device.deviceId, bark = device.isBarking).apply {
                                add(lastPoint)
                                add(device)
                            }
                            if (device.deviceId == 9300013)
                                Log.d("BarkTest", "new: ${cachedPaths[device.deviceId.toString()]!!.points.toJson()}")
                        } else {
                            cachedPaths[device.deviceId.toString()]?.add(device)
                        }
                    } else {
                        cachedPaths[device.deviceId.toString()] = Path(device.deviceId, bark = device.isBarking).apply {
                            add(device)
                        }
                    }
                }
                instance.log("SummaryFile.addEntry")
            } catch (e: Exception) {
                // The loop stops at the failing device, so later devices of this entry are not
                // added.
                RecorderLogInstance.lastReasonToEndRecord("Recording error ($e)")
                instance.log("SummaryFile.addEntry -> exception $e")
                FirebaseCrashlytics.getInstance().recordException(e)
                e.printStackTrace()
            }
        } else {
            // Same steps as the guarded branch, but any exception reaches the caller.
            for (device in timeEntry.devices) {
                if (device.deviceId == 9300013) {
                    Log.d(
                        "BarkTest",
                        "entry: ${device.deviceId}, bark: ${device.isBarking.toString()}"
                    )
                }
                if (cachedPaths.containsKey(device.deviceId.toString())) {
                    if (device.isBarking != cachedPaths[device.deviceId.toString()]!!.bark) {
                        if (device.deviceId == 9300013)
                            Log.d("BarkTest", "change")
                        val lastPoint = cachedPaths[device.deviceId.toString()]!!.points.last()
                        cachedPaths["${device.deviceId.toString()}_${System.currentTimeMillis()}"] =
                            cachedPaths[device.deviceId.toString()]!!
                        if (device.deviceId == 9300013)
                            Log.d(
                                "BarkTest",
                                "old: ${cachedPaths[device.deviceId.toString()]!!.points.toJson()}"
                            )
                        cachedPaths.remove(device.deviceId.toString())
                        cachedPaths[device.deviceId.toString()] =
                            Path(device.deviceId, bark = device.isBarking).apply {
                                add(lastPoint)
                                add(device)
                            }
                        if (device.deviceId == 9300013)
                            Log.d(
                                "BarkTest",
                                "new: ${cachedPaths[device.deviceId.toString()]!!.points.toJson()}"
                            )
                    } else {
                        cachedPaths[device.deviceId.toString()]?.add(device)
                    }
                } else {
                    cachedPaths[device.deviceId.toString()] =
                        Path(device.deviceId, bark = device.isBarking).apply {
                            add(device)
                        }
                }
            }
        }
    }

    fun optimize() {
        cachedPaths.forEach {
            val path = it.value.points.distinct()
        }
    }

    /**
     * Closes every open segment, so after resuming, the next sample of each device starts a fresh
     * segment with no joining point and the pause shows as a gap. Keys that already contain an
     * underscore are archived and stay as they are.
     */
    fun pause() {
        val instance = RecorderLog.instance
        if (instance.enabled) {
            try {
                // Renames go into a copy because changing a HashMap while forEach walks it would
                // throw ConcurrentModificationException.
                val newPaths = HashMap(cachedPaths)
                cachedPaths.forEach {
                    if (!it.key.contains("_")) {
                        startNewPath(it.key, newPaths)
                    }
                }
                // Contents are replaced instead of the reference, since cachedPaths is a val.
                cachedPaths.clear()
                cachedPaths.putAll(newPaths)
                instance.log("SummaryFile.pause")
            } catch (e: Exception) {
                RecorderLogInstance.lastReasonToEndRecord("Recording error ($e)")
                instance.log("SummaryFile.pause -> exception $e")
                FirebaseCrashlytics.getInstance().recordException(e)
                e.printStackTrace()
            }
        } else {
            val newPaths = HashMap(cachedPaths)
            cachedPaths.forEach {
                if (!it.key.contains("_")) {
                    startNewPath(it.key, newPaths)
                }
            }
            cachedPaths.clear()
            cachedPaths.putAll(newPaths)
        }
    }

    /**
     * Moves the entry for a bare device id to an id_millis key inside newPaths; an id with no
     * entry leaves the map unchanged.
     */
    private fun startNewPath(deviceId: String, newPaths: HashMap<String, Path>) {
        val instance = RecorderLog.instance
        if (instance.enabled) {
            try {
                val path = newPaths[deviceId]
                if (path != null) {
                    newPaths["${deviceId}_${System.currentTimeMillis()}"] = path
                    newPaths.remove(deviceId)
                }
                instance.log("SummaryFile.startNewPath")
            } catch (e: Exception) {
                RecorderLogInstance.lastReasonToEndRecord("Recording error ($e)")
                instance.log("SummaryFile.startNewPath -> exception $e")
                FirebaseCrashlytics.getInstance().recordException(e)
                e.printStackTrace()
            }
        } else {
            val path = newPaths[deviceId]
            if (path != null) {
                newPaths["${deviceId}_${System.currentTimeMillis()}"] = path
                newPaths.remove(deviceId)
            }
        }
    }

    /**
     * Encodes each cached segment, open ones included, and appends it to paths, which is not
     * cleared first. HashMap order is unspecified, so segments land in paths in no particular time
     * order.
     */
    fun encodePaths() {
        val instance = RecorderLog.instance
        if (instance.enabled) {
            try {
                val map = HashMap(cachedPaths)
                val iterator = map.iterator()
                while (iterator.hasNext()) {
                    val entry = iterator.next()
                    val value = entry.value
                    value.encodePath()
                    paths.add(value)
                }
                instance.log("SummaryFile.encodePaths")
            } catch (e: Exception) {
                RecorderLogInstance.lastReasonToEndRecord("Recording error ($e)")
                instance.log("SummaryFile.encodePaths -> exception $e")
                FirebaseCrashlytics.getInstance().recordException(e)
                e.printStackTrace()
            }
        } else {
            val map = HashMap(cachedPaths)
            val iterator = map.iterator()
            while (iterator.hasNext()) {
                val entry = iterator.next()
                val value = entry.value
                value.encodePath()
                paths.add(value)
            }
        }
    }

    /**
     * Rebuilds the points of every stored segment from its encoded string, the reverse of
     * encodePaths; the segments go back only into paths, not into cachedPaths.
     */
    fun decodePaths() {
        RecorderLog.log("SummaryFile.decodePaths")
        paths.forEach {
            it.decodePath()
        }
    }

    /**
     * Assigns a display colour to each stored segment; a device with no entry in devicesConfig
     * gets null.
     */
    fun initColors(info: InfoFile) {
        val instance = RecorderLog.instance
        if (instance.enabled) {
            try {
                paths.forEach {
                    // -4 is the hunter's own track
                    it.color = if (it.deviceId != -4)
                        info.devicesConfig[it.deviceId]?.color
                    else
                        info.hunterSettings.color
                }
                instance.log("SummaryFile.initColors")
            } catch (e: Exception) {
                RecorderLogInstance.lastReasonToEndRecord("Recording error ($e)")
                instance.log("SummaryFile.initColors -> exception $e")
                FirebaseCrashlytics.getInstance().recordException(e)
                e.printStackTrace()
            }
        } else {
            paths.forEach {
                it.color = if (it.deviceId != -4)
                    info.devicesConfig[it.deviceId]?.color
                else
                    info.hunterSettings.color
            }
        }
    }

    /**
     * One continuous track segment of a single device with one barking state. path holds the
     * encoded polyline that is persisted; points is the working list, filled by add while
     * recording or by decodePath after loading.
     */
    data class Path(val deviceId: Int,
                    var path: String? = null,
                    val bark: Boolean = false) {
        @Transient
        var color: Int? = null

        @Transient
        var points: ArrayList<LatLng> = ArrayList()

        fun add(entry: Entry) {
            // No validity check is made here; invalid coordinates are only dropped in decodePath.
            points.add(entry.coordinates.toLatLng())
        }

        fun add(latLng: LatLng) {
            points.add(latLng)
        }

        /**
         * Simplifies the points with the recorder's pathAccuracy tolerance and stores the result
         * as an encoded polyline, replacing any earlier path; points itself is left unchanged.
         */
        fun encodePath() {
            val path = points
            val settings = Settings.get().recorder
            this.path = PolyUtil.encode(PolyUtil.simplify(path, settings.pathAccuracy))
        }

        fun decodePath() {
            // Encoded polylines keep coordinates to five decimal places, so nearby points can
            // decode to equal values, which the filter below collapses.
            val coords = ArrayList(PolyUtil.decode(path))
            // Invalid coordinates and consecutive repeats are removed; a later return to an
            // earlier point is kept, so point order is preserved.
            coords.removeAll { LocationUtils.isCoordinatesInvalid(it) }
            this.points = ArrayList(coords.filterIndexed { i, p -> i == 0 || p != coords[i - 1] })
        }

        override fun toString(): String {
            return "$deviceId$: $path"
        }

        fun optimizePath() {
            val res = (points.toSet() as MutableSet<LatLng>).toList()
        }
    }
}
