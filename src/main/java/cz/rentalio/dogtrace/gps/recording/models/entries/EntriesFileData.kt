package cz.rentalio.dogtrace.gps.recording.models.entries

/**
 * A list of TimeEntry items. Its contains, indexOf, lastIndexOf, remove and removeAt overrides
 * only delegate to ArrayList, so results match a plain ArrayList.
 */
class EntriesFileData : ArrayList<TimeEntry>() {
    override fun contains(element: TimeEntry): Boolean = super.contains(element)
    override fun indexOf(element: TimeEntry): Int = super.indexOf(element)
    override fun lastIndexOf(element: TimeEntry): Int = super.lastIndexOf(element)
    override fun remove(element: TimeEntry): Boolean = super.remove(element)
    override fun removeAt(index: Int) = super.removeAt(index)
}
