/*
 * Holds display options for a Bezier curve and creates them only through the nested Builder.
 * Builder setters change one field and return the same builder for chaining. build() passes the
 * builder to the private constructor, whose init block copies each value through the getters.
 * Values that are never set keep the Builder defaults: blue color, width 10, solid line type, dash
 * pattern 0.01/2, opacity 0.5, and null endpoints.
 */
package com.ixtatix.maps.mapslibrary.models

/**
 * The constructor is private, so Builder.build() is the only way to make an instance.
 */
class BezierCurveOptions private constructor(builder: Builder) {
    val dashPattern: Array<Float>
    val curveId: String
    val color: String
    val width: Float
    val startPoint: OlaLatLng?
    val endPoint: OlaLatLng?
    val lineType: String?
    val opacity: Float

    class Builder {
        // setting a default value in the curveId
        private var curveId = ""
        private var color = "#0000FF"
        private var startPoint: OlaLatLng? = null
        private var endPoint: OlaLatLng? = null
        private var width = 10f
        private var lineType: String? = LineType.solidType
        /**
         * The Builder has no setter for this field, so every built option gets this default
         * pattern.
         */
        private var dashPattern = arrayOf(0.01f, 2f)
        private var opacity = 0.5f

        /**
         * Each call makes a new instance from the builder's current values, so the builder can be
         * changed and built again.
         */
        fun build(): BezierCurveOptions {
            return BezierCurveOptions(this)
        }

        fun getColor(): String {
            return color
        }

        fun getOpacity(): Float {
            return opacity
        }

        fun getCurveId(): String {
            return curveId
        }

        fun getEndPoint(): OlaLatLng? {
            return endPoint
        }

        fun getDashPattern(): Array<Float> {
            return dashPattern
        }

        fun getLineType(): String? {
            return lineType
        }

        fun getStartPoint(): OlaLatLng? {
        return startPoint
    }

        fun getWidth():Float {
            return width
    }


        fun setColor(color: String): Builder {
            this.color = color
            return this
        }

        fun setOpacity(opacity: Float): Builder {
            this.opacity = opacity
            return this
        }

        fun setCurveId(curveId: String):Builder {
            this.curveId = curveId
            return this
        }

        /**
         * This takes a non-null point, so once an endpoint is set it cannot be cleared back to
         * null. The same holds for setStartPoint.
         */
        fun setEndPoint(endPoint: OlaLatLng):Builder {
            this.endPoint = endPoint
            return this
        }

        /**
         * Unlike the point setters, this accepts null, which replaces the solid default.
         */
        fun setLineType(lineType: String?):Builder {
            this.lineType = lineType
            return this
        }

        fun setStartPoint(startPoint: OlaLatLng): Builder {
            this.startPoint = startPoint
            return this
        }

        fun setWidth(width: Float): Builder {
            this.width = width
            return this
        }
    }

    init {
        // Arrays are assigned by reference, so the built options and the builder share one
        // dashPattern array object.
        dashPattern = builder.getDashPattern()
        curveId = builder.getCurveId()
        color = builder.getColor()
        width = builder.getWidth()
        startPoint = builder.getStartPoint()
        endPoint = builder.getEndPoint()
        lineType = builder.getLineType()
        opacity = builder.getOpacity()
    }
}
