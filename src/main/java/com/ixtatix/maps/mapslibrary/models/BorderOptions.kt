/*
 * Immutable border style for polygons and circles, filled from a Builder whose defaults are a
 * solid black line of width 2 with dash array [0.01, 2].
 */
package com.ixtatix.maps.mapslibrary.models

class BorderOptions private constructor(builder: Builder) {
    val lineType: String? = builder.getLineType()
    val dashArray: Array<Float>? = builder.getDashArray()
    val color: String = builder.getColor()
    val width: Float = builder.getWidth()

    class Builder {
        private var lineType: String? = LineType.solidType
        private var dashArray: Array<Float> = arrayOf(0.01f, 2f)
        private var width: Float = 2f
        private var color: String = "#000000"

        fun getLineType(): String? = lineType

        fun getDashArray(): Array<Float> = dashArray

        fun getWidth(): Float = width

        fun getColor(): String = color

        fun setLineType(borderLineType: String?) = apply { this.lineType = borderLineType }

        // A null array keeps the current dash array, so the built dashArray is never null despite
        // its nullable type.
        fun setDashArray(borderLineDashArray: Array<Float>?) =
            apply { borderLineDashArray?.let { this.dashArray = it } }

        fun setColor(borderColor: String) = apply { this.color = borderColor }

        fun build() = BorderOptions(this)
    }
}
