/*
 * Immutable circle settings built through a Builder: center, radius, color, opacity, stroke width
 * and optional border options. build() copies the builder's current values, so one builder can
 * produce several instances, and later setter calls do not alter circles already built.
 */
package com.ixtatix.maps.mapslibrary.models

import com.ixtatix.maps.mapslibrary.constants.defaultCenter
import com.ixtatix.maps.mapslibrary.extensions.toOlaLatLng

class OlaCircleOptions private constructor(builder: Builder) {
    val center: OlaLatLng = builder.getCenter()
    private val radius: Float = builder.getRadius()
    val color: String = builder.getColor()
    val opacity: Float = builder.getOpacity()
    private val strokeWidth: Float = builder.getStrokeWidth()
    val borderOptions: BorderOptions? = builder.getBorderOptions()

    class Builder {
        // Defaults are a center from defaultCenter, a black color, and zero radius, opacity and
        // stroke width; borderOptions stays null unless setBorderOptions is called.
        private var center: OlaLatLng = defaultCenter.toOlaLatLng()
        private var color: String = "#000000"
        private var radius: Float = 0f
        private var opacity: Float = 0f
        private var strokeWidth: Float = 0f
        private var borderOptions: BorderOptions? = null

        fun getCenter(): OlaLatLng = center
        fun getColor(): String = color
        fun getRadius(): Float = radius
        fun getOpacity(): Float = opacity
        fun getStrokeWidth(): Float = strokeWidth
        fun getBorderOptions(): BorderOptions? = borderOptions

        fun setCenter(olaLatLng: OlaLatLng) = apply { this.center = olaLatLng }
        fun setRadius(radius: Float) = apply { this.radius = radius }
        fun setColor(colorHexCode: String) = apply { this.color = colorHexCode }
        fun setOpacity(circleOpacity: Float) = apply { this.opacity = circleOpacity }
        fun setBorderOptions(borderOptions: BorderOptions) =
            apply { this.borderOptions = borderOptions }

        fun build() = OlaCircleOptions(this)
    }
}
