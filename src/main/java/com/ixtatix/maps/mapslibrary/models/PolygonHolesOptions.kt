/*
 * Carries one hole's outline as a list of OlaLatLng points, set through the Builder and read once
 * when build() runs.
 */
package com.ixtatix.maps.mapslibrary.models

class PolygonHolesOptions private constructor(
    builder: Builder) {

    val points = builder.getPoints()

    class Builder {


        private var points: ArrayList<OlaLatLng> = arrayListOf()

        fun build(): PolygonHolesOptions {
            return PolygonHolesOptions(this)
        }

        fun getPoints(): ArrayList<OlaLatLng> {
            return points
        }


        // Stores the caller's list itself, so later changes to it show in the built holes.
        fun setPoints(points: ArrayList<OlaLatLng>): Builder {
            this.points = points
            return this
        }


    }

}
