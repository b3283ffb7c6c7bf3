/*
 * Gson model that reads only a record's version number, null when absent.
 */
package cz.rentalio.dogtrace.gps.recording.backwardcomptibility

import com.google.gson.annotations.SerializedName

data class TrackInfoVersion(
    @SerializedName("version")
    val version: Int?
)
