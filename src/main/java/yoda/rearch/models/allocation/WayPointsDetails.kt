/*
 * Gson model of one waypoint: nullable address, city and type strings, with latitude and longitude
 * defaulting to 0.0.
 */
package yoda.rearch.models.allocation

import com.google.gson.annotations.SerializedName

data class WayPointsDetails(
    @SerializedName("address")
    val address: String?,
    @SerializedName("lng")
    val lng: Double = 0.0,
    @SerializedName("city")
    val city: String?,
    @SerializedName("type")
    val type: String?,
    @SerializedName("lat")
    val lat: Double = 0.0
)
