/*
 * Coordinate pair plus an integer bearing mapped by Gson; the constructor defaults each field to
 * zero.
 */
package yoda.rearch.models

import com.google.gson.annotations.SerializedName

data class LocationData(
        @SerializedName("lat")
        val lat: Double = 0.0,
        @SerializedName("lng")
        val lng: Double = 0.0,
        @SerializedName("bearing")
        val bearing: Int = 0)
