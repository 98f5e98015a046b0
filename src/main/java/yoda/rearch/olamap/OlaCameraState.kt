/*
 * Holds an immutable camera description for a map: an optional target point or bounds, a bearing,
 * a zoom level and an animation duration in milliseconds. Values are gathered through a chained
 * Builder that converts LatLng inputs to the map library's own types. The constructor is private,
 * so build() is the only way to create an instance.
 */
package yoda.rearch.olamap

import com.google.android.m4b.maps.model.LatLng
import com.ixtatix.maps.mapslibrary.models.OlaLatLng
import com.ixtatix.maps.mapslibrary.models.OlaLatLngBounds

class OlaCameraState private constructor(
        val target: OlaLatLng?,
        val bounds: OlaLatLngBounds?,
        val bearing: Double,
        val zoomLevel: Double,
        val durationMs: Int
) {

    /**
     * Defaults are bearing 0.0, zoom 15.0 and 900 ms. Setting both target and bounds keeps both,
     * since nothing here checks one against the other.
     */
    data class Builder(
            private var target: OlaLatLng? = null,
            private var bounds: OlaLatLngBounds? = null,
            private var bearing: Double = 0.0,
            private var zoomLevel: Double = 15.0,
            private var durationMs: Int = 900
    ) {

        fun setTarget(target: LatLng): Builder {
            this.target = target.toOlaLatLng()
            return this
        }

        /**
         * Each point is converted first, then the built bounds replace any bounds set earlier.
         */
        fun setBounds(bounds: List<LatLng>): Builder {
            val olaLatLngBounds = bounds.map { it.toOlaLatLng() }
            this.bounds = OlaLatLngBounds.Builder().setLatLngs(olaLatLngBounds).build()
            return this
        }

        fun setBearing(bearing: Double): Builder {
            this.bearing = bearing
            return this
        }

        fun setZoomLevel(zoomLevel: Double): Builder {
            this.zoomLevel = zoomLevel
            return this
        }

        fun setDurationMs(durationMs: Int): Builder {
            this.durationMs = durationMs
            return this
        }

        fun build(): OlaCameraState {
            return OlaCameraState(this.target, this.bounds, this.bearing, this.zoomLevel, this.durationMs)
        }
    }

}
