/*
 * Turns a text coordinate pair into a Coords, or null when the text fits no known notation or
 * fails to convert. parse first normalises the separators. The nested Format enum then tests its
 * three regexes, in declaration order, against the whole string and runs the builder of the first
 * one that matches. Each builder splits the string into latitude and longitude with splitCoords,
 * strips the hemisphere suffixes with removeChars and feeds the numbers into Coords.
 */
package cz.rentalio.dogtrace.gps.location.utils

import cz.rentalio.dogtrace.gps.location.model.Coords

object CoordinatesParser {

    /**
     * Any exception thrown while building is printed and turned into null. Examples are a
     * NumberFormatException from a part that is not a number, or an index error from a missing
     * part.
     */
    fun parse(coords: String): Coords? {
        return try {
            val formatted = coords
                    .replace(",", " ")
                    .replace(";", " ")
                    .replace("  ", " ")
            Format.format(formatted)
        } catch (ex: Exception) {
            ex.printStackTrace()
            null
        }
    }

    /**
     * Splits on single spaces and hands the first token to lat and the second to lng. Further
     * tokens are ignored, and fewer than two tokens throws IndexOutOfBoundsException, which parse
     * catches.
     */
    private fun splitCoords(str: String, lat: (String) -> Unit, lng: (String) -> Unit) {
        val list = str.split(" ")
        lat(list[0])
        lng(list[1])
    }

    /**
     * Each vararg entry is removed as a whole substring, so "'N" strips only that two-character
     * sequence, not every apostrophe or N.
     */
    private fun removeChars(str: String, vararg ss: String): String {
        var s = str
        for (char in ss) {
            s = s.replace(char, "")
        }
        return s
    }

    enum class Format(
            val regexPattern: String,
            val formatter: ((String) -> Coords)
    ) {

        /**
         * Example: "49°30.5'N 16°15'E" gives the tokens "49°30.5'N" and "16°15'E". After the
         * suffix is stripped and the token is split on the degree sign, 49 and 30.5 go to
         * latitude, and 16 and 15 go to longitude.
         */
        DEGREES_MINUTES("([0-9]{1,3}°.*'N {1,2}[0-9]{1,3}°.*'E)", { str ->
            Coords().apply {
                splitCoords(str,
                        { lat ->
                            val pair = removeChars(lat, "'N").split("°")
                            editLat {
                                addDegrees(pair[0].toDouble())
                                addMinutes(pair[1].toDouble())
                            }
                        },
                        { lng ->
                            val pair = removeChars(lng, "'E").split("°")
                            editLng {
                                addDegrees(pair[0].toDouble())
                                addMinutes(pair[1].toDouble())
                            }
                        })
            }
        }),

        DEGREES_MINUTES_SECONDS("([0-9]{1,3}°[0-9]{1,3}'.*\"N {1,2}[0-9]{1,3}°[0-9]{1,3}'.*\"E)", { str ->
            Coords().apply {
                splitCoords(str,
                        { lat ->
                            val pair = removeChars(lat, "\"N").split("°", "'")
                            editLat {
                                addDegrees(pair[0].toDouble())
                                addMinutes(pair[1].toDouble())
                                addSeconds(pair[2].toDouble())
                            }
                        },
                        { lng ->
                            val pair = removeChars(lng, "\"E").split("°", "'")
                            editLng {
                                addDegrees(pair[0].toDouble())
                                addMinutes(pair[1].toDouble())
                                addSeconds(pair[2].toDouble())
                            }
                        })
            }
        }),

        /**
         * The separators here may be any characters, so "49.5N 16.2E" matches. splitCoords yields
         * "49.5N" and "16.2E", and stripping N and E leaves 49.5 and 16.2 as degrees.
         */
        DEGREES("([0-9]{1,3}\\.[0-9]{1,16}.{1,2}[0-9]{1,3}\\.[0-9]{1,16}.)", { str ->
            Coords().apply {
                splitCoords(str,
                        { lat ->
                            val s = removeChars(lat, "N")
                            editLat { addDegrees(s.toDouble()) }
                        },
                        { lng ->
                            val s = removeChars(lng, "E")
                            editLng { addDegrees(s.toDouble()) }
                        })
            }
        });

        fun format(string: String) = formatter(string)

        companion object {
            // Uses whole-string matching and recompiles each regex on every call. Returns the
            // first matching constant's result, or null if none match.
            fun format(string: String): Coords? {
                Format.values().forEach {
                    if (it.regexPattern.toRegex().matches(string)) {
                        return it.format(string)
                    }
                }
                return null
            }
        }
    }
}
