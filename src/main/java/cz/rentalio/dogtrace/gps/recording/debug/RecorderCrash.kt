/*
 * Empty exception type whose instances carry no message or cause.
 */
package cz.rentalio.dogtrace.gps.recording.debug

class RecorderCrash : Exception() {
}
