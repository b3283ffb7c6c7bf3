/*
 * Replaces a list's contents in place with another list's items.
 */
package cz.telvotor.uiutils

fun <T> ArrayList<T>.update(data: ArrayList<T>) {
    clear()
    addAll(data)
}
