/*
 * Gson-mapped latitude and longitude from JSON keys "lat" and "lng"; each stays null when absent.
 */
package com.ixtatix.maps.navigation.v5.model.route

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class EndLocation {

    @SerializedName("lat")
    @Expose
    private var lat: Double? = null

    @SerializedName("lng")
    @Expose
    private var lng: Double? = null

}
