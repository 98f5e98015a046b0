/*
 * Holds the settings for one map marker, and replaces the data class's generated equality so that
 * the iconOffset array is compared by its contents instead of by reference.
 */
package com.ixtatix.maps.mapslibrary.models

import com.ixtatix.maps.mapslibrary.constants.defaultOpacities

data class MarkerView(
    val markerLatLng: OlaLatLng?,
    val markerId : String?,
    val icon: Int,
    val iconSize: Float = 1.0f,
    val iconRotation: Float = 0.0f,
    val iconOffset: Array<Float> = defaultOpacities
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MarkerView

        if (markerLatLng != other.markerLatLng) return false
        if (markerId != other.markerId) return false
        if (icon != other.icon) return false
        if (iconSize != other.iconSize) return false
        if (iconRotation != other.iconRotation) return false
        // contentEquals compares element by element, so two markers built with separate but equal
        // offset arrays count as equal.
        if (!iconOffset.contentEquals(other.iconOffset)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = markerLatLng?.hashCode() ?: 0
        result = 31 * result + (markerId?.hashCode() ?: 0)
        result = 31 * result + icon
        result = 31 * result + iconSize.hashCode()
        result = 31 * result + iconRotation.hashCode()
        // contentHashCode pairs with the contentEquals check in equals, so equal markers always
        // get equal hashes.
        result = 31 * result + iconOffset.contentHashCode()
        return result
    }
}
