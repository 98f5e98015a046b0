/*
 * Holds a floating pin's position, which may be null, together with the pin type shown for it.
 */
package yoda.rearch.olamap

import com.ixtatix.maps.mapslibrary.models.OlaLatLng

data class FloatingPinState(
    val latLng: OlaLatLng?,
    val state: LocationPinType
)
