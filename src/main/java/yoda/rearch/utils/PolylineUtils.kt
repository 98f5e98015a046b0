package yoda.rearch.utils

import com.google.android.m4b.maps.model.PolylineOptions

/**
 * Builds the line options of a route polyline.
 */
object PolylineUtils {
    @JvmStatic
    fun createPolylineOptions(width: Float, color: Int, zIndex: Int): PolylineOptions =
            PolylineOptions().width(width).color(color).zIndex(zIndex.toFloat())
}
