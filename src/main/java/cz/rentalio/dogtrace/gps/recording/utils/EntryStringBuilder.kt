/*
 * Builds one text line in a single StringBuilder: an index, comma-separated value groups each
 * closed by ";", a "|" before each device or event, and events written as "@event;data".
 */
package cz.rentalio.dogtrace.gps.recording.utils

import cz.rentalio.dogtrace.gps.recording.models.entries.TimeEvent

class EntryStringBuilder {

    val builder = StringBuilder()

    fun index(index: Any) {
        builder.append(index)
    }

    fun newDevice() {
        builder.append("|")
    }

    /**
     * For example, add(1, 2.5) appends "1,2.5;".
     */
    fun add(vararg data: Any) {
        data.forEachIndexed { index, any ->
            builder.append(any)

            if (index != data.size - 1) {
                builder.append(",")
            }
        }
        builder.append(";")
    }

    fun addEvent(event: TimeEvent) {
        builder.append("|")
        builder.append("@$event")
        builder.append(";")
        builder.append(event.data)
    }

    /**
     * The builder is never cleared, so each call returns everything appended so far.
     */
    fun finish(): String {
        builder.append("\n")
        return builder.toString()
    }
}
