package com.ixtatix.maps.navigation.v5.model.route

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Route {

    @SerializedName("summary")
    @Expose
    private var summary: String? = null

    @SerializedName("legs")
    @Expose
    private var legs: ArrayList<Leg>? = null

    @SerializedName("overview_polyline")
    @Expose
    private var overviewPolyline: String? = null

    @SerializedName("travel_advisory")
    @Expose
    private var travelAdvisory: String? = null

    @SerializedName("copyrights")
    @Expose
    private var copyrights: String? = null

    /**
     * Typed as Any, so Gson fills elements with whatever it makes of untyped JSON, such as strings
     * or maps.
     */
    @SerializedName("warnings")
    @Expose
    private var warnings: List<Any>? = null


}
