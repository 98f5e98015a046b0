/*
 * Wraps a coordinate list built through a Builder; setLatLngs stores the given list reference, so
 * later changes to a mutable list show through.
 */
package com.ixtatix.maps.mapslibrary.models

class OlaLatLngBounds private constructor(builder: Builder) {
    val latLngs: List<OlaLatLng> = builder.getLatLngs()

    class Builder {
        private var latLngs: List<OlaLatLng> = mutableListOf()

        fun getLatLngs(): List<OlaLatLng> = latLngs

        fun setLatLngs(olaLatLngs: List<OlaLatLng>) = apply { this.latLngs = olaLatLngs }

        fun build() = OlaLatLngBounds(this)
    }
}
