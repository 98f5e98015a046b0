/*
 * Animates markers that are drawn as a GeoJSON source plus a symbol layer, found by "source-id-"
 * and "layer-id-" followed by the marker id. A pulse loops the layer's icon opacity, and a move
 * interpolates the source's point toward a destination. Each kind of animation keeps one animator
 * in a field, so starting a new pulse or move cancels the previous one, whichever marker it drove.
 * Style lookups go through the map's getStyle callback and are skipped when the map is null.
 */
package com.ixtatix.maps.mapslibrary.manager

import android.animation.TypeEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.view.animation.AccelerateDecelerateInterpolator
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.layers.SymbolLayer
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import com.ixtatix.maps.mapslibrary.models.OlaMarkerOptions

class MarkerAnimationManager(private val mapboxMap: MapboxMap?) {

    /**
     * Shared by all markers, so only one marker pulses at a time; it runs until stopPulse or
     * clearAnimators cancels it.
     */
    private var pulseAnimator: ValueAnimator? = null
    private var moveAnimator: ValueAnimator? = null

    fun startPulse(markerId: String?, duration: Long) {
        // If no layer matches the id, the animator still runs, but updatePulseOpacity skips every
        // frame.
        mapboxMap?.getStyle { style ->
            val symbolLayer = findMarkerLayer(style, markerId)
            startPulseAnimation(symbolLayer, duration)
        }
    }

    /**
     * Stops any running pulse animation and restores opacity to 1.
     */
    fun stopPulse(markerId: String?) {
        mapboxMap?.getStyle { style ->
            val symbolLayer = findMarkerLayer(style, markerId)
            // Cancels the shared pulse whichever marker it was driving, but resets only the given
            // marker's layer to full opacity.
            pulseAnimator?.cancel()
            pulseAnimator = null
            symbolLayer?.setProperties(PropertyFactory.iconOpacity(1f))
        }
    }

    /**
     * Finds the symbol layer for the given marker ID in the given style.
     */
    private fun findMarkerLayer(style: Style, markerId: String?): SymbolLayer? {
        val layer = style.getLayer("layer-id-" + markerId)
        // The cast yields null when no layer has that id, and throws if the layer is not a symbol
        // layer.
        return layer as SymbolLayer?
    }

    /**
     * Starts the pulse animation for the given symbol layer.
     */
    private fun startPulseAnimation(symbolLayer: SymbolLayer?, duration: Long) {
        pulseAnimator?.cancel()
        // Each cycle fades opacity from 1.0 to 0.2 and RESTART jumps back to 1.0; halfway through
        // a cycle the eased fraction is 0.5, giving 0.6.
        pulseAnimator = ValueAnimator.ofFloat(1.0f, 0.2f)
        pulseAnimator?.duration = duration
        pulseAnimator?.repeatCount = ValueAnimator.INFINITE
        pulseAnimator?.repeatMode = ValueAnimator.RESTART
        pulseAnimator?.interpolator = AccelerateDecelerateInterpolator()
        pulseAnimator?.addUpdateListener { animator: ValueAnimator -> updatePulseOpacity(symbolLayer, animator) }
        pulseAnimator?.start()
    }

    /**
     * Animates the given marker along the route from the given source point to the given destination point.
     */
    fun animateMarkerAlongRoute(
        context: Context?,
        srcPoint: Point,
        destPoint: Point,
        olaMarkerOptions: OlaMarkerOptions,
        routeMovementDuration: Long,
        infoWindowManager: InfoWindowManager?,
    ): Boolean {
        // Both a null and an empty marker id throw before any style lookup.
        if (olaMarkerOptions.markerId == null || olaMarkerOptions.markerId == "") {
            throw Exception("MarkerId cannot be null")
        }
        var startPoint = srcPoint

        var geoJsonSource: GeoJsonSource? = null
        var symbolLayer: SymbolLayer? = null
        // Source and layer are captured in the style callback. A missing source throws, and the
        // move listener skips frames while the source is still null.
        mapboxMap?.getStyle { style ->
            geoJsonSource = (style.getSource("source-id-" + olaMarkerOptions.markerId)
                ?: throw Exception("Marker is not attached to Map or has been removed from it")) as GeoJsonSource
            symbolLayer = findMarkerLayer(style, olaMarkerOptions.markerId)
            val info = infoWindowManager?.getInfoWindowBitmap(context, olaMarkerOptions, true)
            if (info != null) {
                // The info-window bitmap is registered as an image only when its density is above
                // 1, but the layer's icon is pointed at the marker id whenever a bitmap is
                // returned.
                if(info.density > 1) {
                    style.addImage(olaMarkerOptions.markerId!!, info, false)
                }
                symbolLayer?.setProperties(PropertyFactory.iconImage(olaMarkerOptions.markerId!!))
            }
        }

        // A move still in progress hands over its current position as the start point, so the
        // marker does not jump back to srcPoint.
        if (moveAnimator != null && moveAnimator!!.isStarted) {
            startPoint = moveAnimator?.animatedValue as Point
            moveAnimator?.cancel()
        }
        val typeEvaluator = TypeEvaluator { fraction: Float, startValue: Point, endValue: Point -> interpolatePoint(fraction, startValue, endValue) }
        moveAnimator = ValueAnimator()
        moveAnimator?.setObjectValues(startPoint, destPoint)
        moveAnimator?.setEvaluator(typeEvaluator)
        moveAnimator?.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animator: ValueAnimator? ->
            if (geoJsonSource == null) return@AnimatorUpdateListener
            val animatedPosition = animator?.animatedValue as Point?
            geoJsonSource?.setGeoJson(animatedPosition!!)
        })
        moveAnimator?.duration = routeMovementDuration
        moveAnimator?.start()

        // Always returns true once the animation starts; failures surface as exceptions instead.
        return true
    }

    companion object {
        /**
         * Updates the pulse opacity of the given symbol layer based on the given animator.
         */
        private fun updatePulseOpacity(symbolLayer: SymbolLayer?, animator: ValueAnimator) {
            val value = animator.animatedValue as Float?
            if (value == null || symbolLayer == null) return
            val opacity = value
            symbolLayer.setProperties(PropertyFactory.iconOpacity(opacity))
        }

        /**
         * Interpolates between the given start and end points based on the given fraction.
         */
        private fun interpolatePoint(fraction: Float, startPoint: Point, endPoint: Point): Point {
            // Linear in longitude and latitude: fraction 0.25 from (0, 0) to (4, 8) gives (1, 2).
            val lng = startPoint.longitude() + (endPoint.longitude() - startPoint.longitude()) * fraction
            val lat = startPoint.latitude() + (endPoint.latitude() - startPoint.latitude()) * fraction
            return Point.fromLngLat(lng, lat)
        }
    }

    /**
     * Cancels both animations without restoring icon opacity, so a pulsed layer keeps its last
     * opacity.
     */
    fun clearAnimators() {
        pulseAnimator?.cancel()
        moveAnimator?.cancel()
        pulseAnimator = null
        moveAnimator = null
    }
}
