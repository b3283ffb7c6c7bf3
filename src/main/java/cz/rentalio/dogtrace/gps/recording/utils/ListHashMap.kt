/*
 * Groups items by key into lists: add appends to the key's list, creating it on first use.
 */
package cz.rentalio.dogtrace.gps.recording.utils

class ListHashMap<K, L> : HashMap<K, ArrayList<L>>() {

    fun add(key: K, item: L) {
        if (containsKey(key)) {
            this[key]?.add(item)
        } else {
            val list = ArrayList<L>()
            list.add(item)
            this[key] = list
        }
    }
}
