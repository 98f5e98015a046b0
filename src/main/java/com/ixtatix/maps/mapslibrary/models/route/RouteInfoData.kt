/*
 * Top-level response wrapper; Gson fills the public routes list and the private source_from
 * string.
 */
package com.ixtatix.maps.mapslibrary.models.route

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RouteInfoData {
    @SerializedName("routes")
    @Expose
    var routes: List<Route>? = null

    @SerializedName("source_from")
    @Expose
    private var sourceFrom: String? = null
}
