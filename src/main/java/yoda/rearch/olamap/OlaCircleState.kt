/*
 * Holds a circle's centre, radius and colour string for drawing.
 */
package yoda.rearch.olamap

import com.ixtatix.maps.mapslibrary.models.OlaLatLng

data class OlaCircleState(
    val latLng: OlaLatLng,
    val radius: Float,
    val color: String
)
