/*
 * Keeps visibility, pickup mode and style as plain fields, and draws the pickup circle through
 * MapController.showAccuracy only while both flags are true. showPickupRadius makes the overlay
 * visible and then goes through update, so nothing is drawn while pickup mode is off. A null
 * center draws nothing.
 */
package yoda.rearch.map

import android.content.Context
import com.google.android.m4b.maps.model.LatLng
import yoda.rearch.map.utils.MapOptions

/**
 * [MapCameraController] drawn through the [MapController]: enabled while visible and in pickup
 * mode; the radius circle is drawn only then.
 */
class MapOverlay(private val mapController: MapController?, private val context: Context?) : MapCameraController {
    private var visible = false
    private var pickupMode = true
    private var style = STYLE_IN_RANGE

    override fun isEnabled(): Boolean = visible && pickupMode

    override fun setVisible(visible: Boolean) {
        this.visible = visible
    }

    override fun setPickupMode(pickupMode: Boolean) {
        this.pickupMode = pickupMode
    }

    override fun getStyle(): Int = style

    override fun update(center: LatLng?, style: Int, radius: Float) {
        // The style is kept even while the overlay is disabled, so getStyle reports the last style
        // asked for. The radius is truncated: 150.7f draws 150.
        this.style = style
        if (isEnabled()) {
            mapController?.showAccuracy(MapOptions.MapOptionsBuilder().setLatLng(center)
                    .setShowCircle(true).setRadius(radius.toInt()).build())
        }
    }

    override fun showPickupRadius(center: LatLng?, inRange: Boolean, radius: Float) {
        visible = true
        update(center, if (inRange) STYLE_IN_RANGE else STYLE_OUT_OF_RANGE, radius)
    }

    override fun clear() {
        // Only blocks later drawing; nothing is sent to the map here.
        visible = false
    }

    companion object {
        const val STYLE_IN_RANGE = 0
        const val STYLE_OUT_OF_RANGE = 1
    }
}
