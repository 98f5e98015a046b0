/*
 * Open, Gson-mapped response root: list of routes, source and language code.
 */
package com.ixtatix.maps.navigation.v5.model.route

import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
open class RouteInfoData {

    @SerializedName("routes")
    @Expose
    var routes: List<Route>? = null

    @SerializedName("source_from")
    @Expose
    var sourceFrom: String? = null

    @Expose
    var language_code: String? = null

}
