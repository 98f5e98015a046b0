/*
 * Describes a traffic polyline by its id, its width and the RouteInfoData it is built around. The
 * Builder collects these, and build() passes it to the private constructor, which reads each value
 * once.
 */
package com.ixtatix.maps.mapslibrary.models

import com.ixtatix.maps.mapslibrary.models.route.RouteInfoData

class OlaTrafficPolylineOptions private constructor(
    builder: Builder) {

    var polylineId: String? = builder.getPolylineId()
        private set
    var width = builder.getWidth()
        private set
    /**
     * Null unless setRouteInfo was given data, and setRouteInfo(null) also clears data given
     * earlier.
     */
    var routeInfo = builder.getRouteInfo()
        private set

    class Builder {

        private  var routeInfo : RouteInfoData? = null
        private var polylineId: String = ""
        /**
         * Default width 3f, narrower than the 10f default of the OlaPolylineOptions Builder.
         */
        private var width: Float = 3f


        fun build(): OlaTrafficPolylineOptions {
            return OlaTrafficPolylineOptions(this)
        }

        fun getPolylineId(): String {
            return polylineId
        }

        fun getRouteInfo(): RouteInfoData? {
            return routeInfo
        }

        fun getWidth(): Float {
            return width
        }

        fun setPolylineId(polylineId: String): Builder {
            this.polylineId = polylineId
            return this
        }

        fun setRouteInfo(routeInfoData: RouteInfoData?): Builder {
            this.routeInfo = routeInfoData
            return this
        }

        fun setWidth(width: Float): Builder {
            this.width = width
            return this
        }


    }


}
