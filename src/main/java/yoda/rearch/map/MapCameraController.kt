package yoda.rearch.map

import com.google.android.m4b.maps.model.LatLng

/**
 * The pickup overlay of the map while a pickup is edited: the circle of the allowed radius around
 * the original pickup, shown in range or out of range.
 */
interface MapCameraController {
    fun isEnabled(): Boolean
    fun setVisible(visible: Boolean)
    fun setPickupMode(pickupMode: Boolean)
    fun getStyle(): Int
    fun update(center: LatLng?, style: Int, radius: Float)
    fun showPickupRadius(center: LatLng?, inRange: Boolean, radius: Float)
    fun clear()
}
