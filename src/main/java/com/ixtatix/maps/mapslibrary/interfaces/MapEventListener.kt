package com.ixtatix.maps.mapslibrary.interfaces

/**
 * Told of the map's style and load events; every call does nothing unless overridden.
 */
interface MapEventListener {
    fun onStyleLoaded() {}
    fun onMapLoadFailed(message: String?) {}
}
