package cz.rentalio.dogtrace.gps.recording.models.entries

import cz.rentalio.dogtrace.gps.recording.models.RecordFile

/**
 * A named record file holding its time entries, with an index that starts as null.
 */
data class EntriesFile(
    override var name: String,
    val data: EntriesFileData = EntriesFileData()
) : RecordFile(name) {
    var index: Long? = null
}
