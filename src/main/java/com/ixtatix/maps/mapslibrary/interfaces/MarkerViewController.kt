/*
 * Declares how to add or update a marker view from OlaMarkerOptions; both default addMarkerToList
 * to true and shouldUpdateCamera to false.
 */
package com.ixtatix.maps.mapslibrary.interfaces

import com.ixtatix.maps.mapslibrary.models.OlaMarkerOptions

interface MarkerViewController {
    fun addMarkerView(
        olaMarkerOptions: OlaMarkerOptions,
        addMarkerToList: Boolean = true,
        shouldUpdateCamera: Boolean = false
    )
    fun updateMarkerView(
        olaMarkerOptions: OlaMarkerOptions,
        addMarkerToList: Boolean = true,
        shouldUpdateCamera: Boolean = false
    )
}
