package yoda.rearch.map

import com.google.android.m4b.maps.model.LatLng

/**
 * The last location the map was moved to.
 */
open class MapLocationState {
    var latLng: LatLng? = null
}
