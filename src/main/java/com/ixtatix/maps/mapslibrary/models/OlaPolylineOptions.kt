/*
 * Describes a polyline. The Builder collects points, a hex colour, width, id, a line type and a
 * dash pattern, and build() hands it to the private constructor, which reads each value once into
 * properties that only the class can reassign.
 */
package com.ixtatix.maps.mapslibrary.models

class OlaPolylineOptions private constructor(builder: Builder) {

    /**
     * Typed nullable, yet the Builder always returns an array because setLineDashArray ignores
     * null, so this holds the default pattern unless a caller supplied one.
     */
    val lineDashArray: Array<Float>? = builder.getLineDashArray()
    var polylineId: String? = builder.getPolylineId()
        private set
    var color = builder.getColor()
        private set
    var width = builder.getWidth()
        private set
    var points = builder.getPoints()
        private set
    var lineType = builder.getLineType()
        private set

    class Builder {

        private var color: String = "#0000FF"
        private var polylineId: String = ""
        private var width: Float = 10f
        private var points: ArrayList<OlaLatLng> = arrayListOf()
        /**
         * Starts as LineType.solidType. setLineType may set it to null, and the options then carry
         * null as-is.
         */
        private var lineType: String? = LineType.solidType
        /**
         * The default pattern has two entries, 0.01f then 2f, and is kept whenever the caller
         * never passes a non-null array.
         */
        private var lineDashArray: Array<Float> = arrayOf(0.01f, 2f)


        fun build(): OlaPolylineOptions {
            return OlaPolylineOptions(this)
        }

        fun getColor(): String {
            return color
        }

        fun getLineDashArray(): Array<Float> {
            return lineDashArray
        }

        fun getLineType(): String? {
            return lineType
        }

        fun getPoints(): ArrayList<OlaLatLng> {
            return points
        }

        fun getPolylineId(): String {
            return polylineId
        }

        fun getWidth(): Float {
            return width
        }

        fun setColor(color: String): Builder {
            this.color = color
            return this
        }

        fun setLineDashArray(lineDashArray: Array<Float>?): Builder {
            // A null argument leaves the current pattern, so calling setLineDashArray(null) after
            // setLineDashArray(arrayOf(4f, 2f)) still keeps arrayOf(4f, 2f).
            if (lineDashArray != null) {
                this.lineDashArray = lineDashArray
            }
            return this
        }

        fun setLineType(lineType: String?): Builder {
            this.lineType = lineType
            return this
        }

        /**
         * Stores the caller's list by reference, so later edits to it show in the built options.
         */
        fun setPoints(points: ArrayList<OlaLatLng>): Builder {
            this.points = points
            return this
        }

        fun setPolylineId(polylineId: String): Builder {
            this.polylineId = polylineId
            return this
        }

        fun setWidth(width: Float): Builder {
            this.width = width
            return this
        }

    }


}
