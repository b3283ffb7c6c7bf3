/*
 * A list of Entry items whose contains, indexOf, lastIndexOf, remove and removeAt overrides only
 * call the ArrayList versions.
 */
package cz.rentalio.dogtrace.gps.recording.models.entries

class DeviceList : ArrayList<Entry>() {
    override fun contains(element: Entry): Boolean = super.contains(element)
    override fun indexOf(element: Entry): Int = super.indexOf(element)
    override fun lastIndexOf(element: Entry): Int = super.lastIndexOf(element)
    override fun remove(element: Entry): Boolean = super.remove(element)
    override fun removeAt(index: Int) = super.removeAt(index)
}
