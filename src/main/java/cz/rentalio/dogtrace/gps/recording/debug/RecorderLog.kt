/*
 * Process-wide facade that forwards log calls to a swappable RecorderLogInstance, so newInstance
 * redirects later calls to another log file.
 */
package cz.rentalio.dogtrace.gps.recording.debug

object RecorderLog {

    var instance = RecorderLogInstance("global")

    fun newInstance(id: String) {
        instance = RecorderLogInstance(id)
    }

    fun log(title: String) {
        instance.log(title)
    }

    fun log(title: String, block: () -> Unit) {
        instance.log(title, block)
    }

}
