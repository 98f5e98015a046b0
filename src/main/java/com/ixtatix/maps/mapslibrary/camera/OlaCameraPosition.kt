/*
 * Holds camera values that are fixed once built and can only be made through Builder. Callers
 * chain setters, each returning the same Builder, then call build, whose instance copies every
 * Builder field in its init block. Any field left unset keeps the Builder default: no target, zero
 * bearing and tilt, zoom 15.0, duration 5000, and padding 30 on each side.
 */
package com.ixtatix.maps.mapslibrary.camera

/**
 * Because the constructor is private, build is the only way to get an instance, and setter calls
 * made afterwards do not change values already copied.
 */
class OlaCameraPosition private constructor(builder: Builder) {
    val target: com.ixtatix.maps.mapslibrary.models.OlaLatLng?
    val bearing: Double
    val tilt: Double
    val zoomLevel: Double
    val duration: Int
    val paddingStart: Int
    val paddingTop: Int
    val paddingEnd: Int
    val paddingBottom: Int

    init {
        target = builder.target
        bearing = builder.bearing
        tilt = builder.tilt
        zoomLevel = builder.zoomLevel
        duration = builder.duration
        paddingStart = builder.paddingStart
        paddingTop = builder.paddingTop
        paddingEnd = builder.paddingEnd
        paddingBottom = builder.paddingBottom
    }

    class Builder {
        /**
         * target stays null unless setTarget is called; setTarget takes a non-null value, so it
         * cannot be set back to null.
         */
        var target: com.ixtatix.maps.mapslibrary.models.OlaLatLng? = null
            /**
             * The private setters leave the chaining methods as the only way to change these
             * values.
             */
            private set
        var bearing: Double = 0.0
            private set
        var tilt: Double = 0.0
            private set
        /**
         * No setter checks its range, so any bearing, tilt, zoom, duration or padding is stored
         * exactly as given.
         */
        var zoomLevel: Double = 15.0
            private set
        var duration: Int = 5000
            private set
        var paddingStart: Int = 30
            private set
        var paddingTop: Int = 30
            private set
        var paddingEnd: Int = 30
            private set
        var paddingBottom: Int = 30
            private set

        fun setTarget(target: com.ixtatix.maps.mapslibrary.models.OlaLatLng): Builder {
            this.target = target
            return this
        }

        fun setBearing(bearing: Double): Builder {
            this.bearing = bearing
            return this
        }

        fun setTilt(tilt: Double): Builder {
            this.tilt = tilt
            return this
        }

        fun setZoomLevel(zoomLevel: Double): Builder {
            this.zoomLevel = zoomLevel
            return this
        }

        fun setDuration(duration: Int): Builder {
            this.duration = duration
            return this
        }

        fun setPaddingStart(paddingStart: Int): Builder {
            this.paddingStart = paddingStart
            return this
        }

        fun setPaddingTop(paddingTop: Int): Builder {
            this.paddingTop = paddingTop
            return this
        }

        fun setPaddingEnd(paddingEnd: Int): Builder {
            this.paddingEnd = paddingEnd
            return this
        }

        fun setPaddingBottom(paddingBottom: Int): Builder {
            this.paddingBottom = paddingBottom
            return this
        }

        /**
         * build can be called more than once; each call copies the current values into a new,
         * separate instance.
         */
        fun build(): OlaCameraPosition {
            return OlaCameraPosition(this)
        }
    }
}
