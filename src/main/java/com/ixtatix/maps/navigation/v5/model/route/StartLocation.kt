/*
 * Gson-mapped latitude and longitude read from keys "lat" and "lng"; absent keys leave null.
 */
package com.ixtatix.maps.navigation.v5.model.route

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class StartLocation {

    @SerializedName("lat")
    @Expose
    private var lat: Double? = null

    @SerializedName("lng")
    @Expose
    private var lng: Double? = null

}
