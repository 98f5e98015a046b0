package yoda.rearch.map.utils

import android.location.Location
import com.google.android.m4b.maps.model.LatLng

/**
 * Distances on the map, in metres.
 */
object MapGeometry {
    @JvmStatic
    fun distance(from: LatLng, to: LatLng): Float {
        val result = FloatArray(1)
        Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, result)
        return result[0]
    }

    /** The length of the path through [points] in order; 0 for fewer than two points. */
    @JvmStatic
    fun totalDistance(points: List<LatLng>?): Double {
        var total = 0.0
        if (points != null) {
            for (i in 1 until points.size) {
                total += distance(points[i - 1], points[i])
            }
        }
        return total
    }
}
