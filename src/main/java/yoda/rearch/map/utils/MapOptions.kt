package yoda.rearch.map.utils

import com.google.android.m4b.maps.model.LatLng

/**
 * An accuracy marker at [latLng]: a circle of [radius] metres, drawn when [showCircle] is set or
 * the radius is positive.
 */
class MapOptions private constructor(
        val latLng: LatLng?,
        val clickable: Boolean,
        val radius: Int,
        val showCircle: Boolean
) {
    class MapOptionsBuilder {
        private var latLng: LatLng? = null
        private var clickable = false
        private var radius = 0
        private var showCircle = false

        fun setLatLng(latLng: LatLng?) = apply { this.latLng = latLng }
        fun setClickable(clickable: Boolean) = apply { this.clickable = clickable }
        fun setRadius(radius: Int) = apply { this.radius = radius }
        fun setShowCircle(showCircle: Boolean) = apply { this.showCircle = showCircle }
        fun build() = MapOptions(latLng, clickable, radius, showCircle)
    }
}
