/*
 * Describes a filled polygon. A Builder gathers the outline points, a fill colour as a hex string,
 * opacity, an id, optional border options and an optional hole, and build() passes it to the
 * private constructor, which reads each value through the getters. The resulting properties can
 * only be reassigned inside the class, and values with no setter call keep the Builder defaults.
 */
package com.ixtatix.maps.mapslibrary.models

class OlaPolygonOptions private constructor(builder: Builder) {

    /**
     * Declared nullable, though the Builder always supplies a non-null String. The points list,
     * border options and hole are held by reference.
     */
    var polygonId: String? = builder.getPolygonId()
        private set
    var fillColor: String = builder.getFillColor()
        private set
    var opacity = builder.getOpacity()
        private set
    var points = builder.getPoints()
        private set
    var borderOptions = builder.getBorderOptions()
        private set
    /**
     * A single PolygonHolesOptions, so this Builder gives each polygon at most one hole.
     */
    var holes = builder.getHoles()
        private set

    class Builder {

        private var holes: PolygonHolesOptions? = null
        private var borderOptions: BorderOptions? = null
        /**
         * Defaults to opaque blue: fill "#0000FF" with opacity 1f. Neither colour nor opacity is
         * range-checked.
         */
        private var fillColor: String = "#0000FF"
        private var polygonId: String = ""
        private var opacity: Float = 1f
        private var points: ArrayList<OlaLatLng> = arrayListOf()


        fun build(): OlaPolygonOptions {
            return OlaPolygonOptions(this)
        }

        fun getBorderOptions(): BorderOptions? {
            return borderOptions
        }

        fun getFillColor(): String {
            return fillColor
        }

        fun getOpacity(): Float {
            return opacity
        }

        fun getPoints(): ArrayList<OlaLatLng> {
            return points
        }

        fun getHoles(): PolygonHolesOptions? {
            return holes
        }

        fun getPolygonId(): String {
            return polygonId
        }

        fun setBorderOptions(
            borderOptions: BorderOptions
        ): Builder {
            this.borderOptions = borderOptions
            return this
        }

        fun setFillColor(fillColor: String): Builder {
            this.fillColor = fillColor
            return this
        }

        fun setOpacity(opacity: Float): Builder {
            this.opacity = opacity
            return this
        }

        /**
         * Keeps the caller's ArrayList itself, so adding points to it after build() also changes
         * the built polygon's points.
         */
        fun setPoints(points: ArrayList<OlaLatLng>): Builder {
            this.points = points
            return this
        }

        fun setHoles(
            polygonHolesOptions: PolygonHolesOptions
        ): Builder {
            this.holes = polygonHolesOptions
            return this
        }

        fun setPolygonId(polygonId: String): Builder {
            this.polygonId = polygonId
            return this
        }


    }

}
