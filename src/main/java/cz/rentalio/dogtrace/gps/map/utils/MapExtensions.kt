/*
 * Grows a map bounding box by margin factors and clamps the result to the Web Mercator latitude
 * limits and to ±180 longitude.
 */
package cz.rentalio.dogtrace.gps.map.utils

import org.oscim.core.BoundingBox
import kotlin.math.max
import kotlin.math.min

/**
 * Each edge moves outward by span*(margin-1), scaled by 0.4 for latitude and 0.3 for longitude: a
 * span of 10 with margin 1.5 adds 2 degrees per side.
 */
fun BoundingBox.extendMargin(verticalMargin: Float, horizontalMargin: Float): BoundingBox {
    return BoundingBox(
        max(-85.05112877980659, minLatitude - (latitudeSpan * verticalMargin - latitudeSpan) * 0.4),
        max(-180.0, minLongitude - (longitudeSpan * horizontalMargin - longitudeSpan) * 0.3),
        min(85.05112877980659, maxLatitude + (latitudeSpan * verticalMargin - latitudeSpan) * 0.4),
        min(180.0, maxLongitude + (longitudeSpan * horizontalMargin - longitudeSpan) * 0.3)
    )
}
