/*
 * Gson model of a v1 info.json, with every field nullable so absent keys become null; the
 * converter uses only startTimestamp, endTimestamp, size and name.
 */
package cz.rentalio.dogtrace.gps.recording.backwardcomptibility.v1

import com.google.gson.annotations.SerializedName

data class V1RecordInfoModel(
    @SerializedName("duration")
    val duration: Int?,
    @SerializedName("endTimestamp")
    val endTimestamp: Long?,
    @SerializedName("fileName")
    var fileName: String?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("size")
    var size: Int?,
    @SerializedName("startTimestamp")
    val startTimestamp: Long?,
    @SerializedName("states")
    val states: List<Any?>?,
    @SerializedName("version")
    val version: Int?
)
