/*
 * Marker kinds a TimeEntry carries in place of device data.
 */
package cz.rentalio.dogtrace.gps.recording.models.entries

enum class TimeEvent {

    PAUSED,
    RESUMED,
    DEBUG;

    val data = ""
}
