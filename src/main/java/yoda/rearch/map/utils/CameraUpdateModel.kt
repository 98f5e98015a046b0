package yoda.rearch.map.utils

import com.google.android.m4b.maps.model.LatLng

/**
 * A camera move asked of the map: the target or the points to fit, zoom, padding, duration and
 * whether it animates. The map takes it as [MapMovedOptions].
 */
class CameraUpdateModel private constructor(val options: MapMovedOptions) {

    /**
     * Collects the settings of one move. Both setter styles (setTarget and target) set the same
     * value; a point list and bounds are the same thing.
     */
    open class Builder {
        private val builder = MapMovedOptions.Builder()

        fun setTarget(target: LatLng?) = apply { builder.setTarget(target) }
        fun target(target: LatLng?) = setTarget(target)
        fun setCenter(center: LatLng?) = setTarget(center)

        fun setZoom(zoom: Float) = apply { builder.setZoom(zoom) }
        fun zoom(zoom: Float) = setZoom(zoom)

        fun setDuration(duration: Int) = apply { builder.setDuration(duration) }
        fun duration(duration: Int) = setDuration(duration)

        fun setAnimate(animate: Boolean) = apply { builder.setAnimated(animate) }
        fun animate(animate: Boolean) = setAnimate(animate)

        fun setBounds(points: List<LatLng>?) = apply { builder.setBounds(points) }
        fun setPoints(points: List<LatLng>?) = setBounds(points)

        fun setPadding(padding: Int) = apply { builder.setPadding(padding) }

        fun build(): CameraUpdateModel = CameraUpdateModel(builder.build())
    }
}
