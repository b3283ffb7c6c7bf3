/*
 * Gson maps a recorded-track JSON document onto these nested classes: a root holding a list of
 * features and optional track info, where each feature pairs a geometry of coordinate lists with a
 * properties object. Every field is nullable, so code reading them must handle keys that are
 * absent from the JSON.
 */
package cz.rentalio.dogtrace.gps.recording.backwardcomptibility.v1

import com.google.gson.annotations.SerializedName

data class V1RecordModel(
		@SerializedName("features")
		val features: List<Feature>?,
		@SerializedName("trackInfo")
		val trackInfo: V1RecordInfoModel? = null,
		@SerializedName("type")
		val type: String?
) {
	/**
	 * Each feature carries one geometry and one properties object, each with its own type string.
	 */
	data class Feature(
			@SerializedName("geometry")
			val geometry: Geometry?,
			@SerializedName("properties")
			val properties: Properties?,
			@SerializedName("type")
			val type: String?
	) {
		/**
		 * Each inner list of coordinates is one position given as Double values.
		 */
		data class Geometry(
				@SerializedName("coordinates")
				val coordinates: List<List<Double>>?,
				@SerializedName("type")
				val type: String?
		)

		/**
		 * Most readings are kept as lists of Int values, while time is a list of Long values.
		 */
		data class Properties(
				@SerializedName("accuracy")
				val accuracy: List<Int>?,
				@SerializedName("bark")
				val bark: List<Int>?,
				@SerializedName("battery")
				val battery: List<Int>?,
				@SerializedName("color")
				val color: Int?,
				@SerializedName("deviceId")
				val deviceId: Int?,
				@SerializedName("elevation")
				val elevation: List<Int>?,
				@SerializedName("id")
				val id: Int?,
				@SerializedName("name")
				val name: String?,
				@SerializedName("oldData")
				val oldData: List<Int>?,
				@SerializedName("signal")
				val signal: List<Int>?,
				@SerializedName("speed")
				val speed: List<Int>?,
				@SerializedName("state")
				val state: List<Int>?,
				@SerializedName("statsList")
				val statsList: List<Stats>?,
				@SerializedName("stats")
				val stats: Stats?,
				@SerializedName("time")
				val time: List<Long>?,
				@SerializedName("type")
				val type: String?
		) {
			data class Stats(
					@SerializedName("averageSpeed")
					val averageSpeed: Int?,
					@SerializedName("maxSpeed")
					val maxSpeed: Int?,
					@SerializedName("realTotalTime")
					val realTotalTime: Int?,
					@SerializedName("timeBarking")
					val timeBarking: Int?,
					@SerializedName("timeMoving")
					val timeMoving: Int?,
					@SerializedName("timeStopped")
					val timeStopped: Int?,
					@SerializedName("totalDisatnce")
					val totalDisatnce: Int?,
					@SerializedName("totalTime")
					val totalTime: Int?
			)
		}
	}
}
