/*
 * Gson reads the lat and lng keys into these private nullable fields, leaving null for missing
 * keys.
 */
package com.ixtatix.maps.mapslibrary.models.route

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class StartLocation {
    @SerializedName("lat")
    @Expose
    private var latitude: Double? = null

    @SerializedName("lng")
    @Expose
    private var longitude: Double? = null

}
