/*
 * Lets callers change the floating pin icon, with size defaulting to 1.0f.
 */
package com.ixtatix.maps.mapslibrary.interfaces.exposed

interface FloatingPinController {
    fun updateFloatingPinIcon(floatingPinIcon : Int , floatingPinIconSize: Float = 1.0f)
}
