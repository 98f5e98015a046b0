package com.ixtatix.maps.mapslibrary.models.route

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Only legs, overviewPolyline and travelAdvisory are public. The other fields are kept private
 * with no accessor.
 */
class Route {
    @SerializedName("summary")
    @Expose
    private var summary: String? = null

    @SerializedName("legs")
    @Expose
    var legs: ArrayList<Leg>? = null

    @SerializedName("overview_polyline")
    @Expose
    var overviewPolyline: String? = null

    @SerializedName("travel_advisory")
    @Expose
    var travelAdvisory: String? = null

    @SerializedName("copyrights")
    @Expose
    private var copyrights: String? = null

    @SerializedName("warnings")
    @Expose
    private var warnings: List<Any>? = null

}
