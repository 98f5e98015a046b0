/*
 * Gson maps a JSON point's lat and lng into these private fields; absent keys leave them null.
 */
package com.ixtatix.maps.mapslibrary.models.route

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class EndLocation {
    @SerializedName("lat")
    @Expose
    private var latitude: Double? = null

    @SerializedName("lng")
    @Expose
    private var longitude: Double? = null
}
