package com.ixtatix.maps.navigation.ui.v5

/**
 * Told when the map has loaded its style, or why it could not.
 */
interface MapStatusCallback {
    fun onMapLoaded()
    fun onMapLoadFailed(error: String?)
}
