/*
 * Gson model of a pickup point: a nullable address plus coordinates that default to 0.0.
 */
package yoda.rearch.models.allocation

import com.google.gson.annotations.SerializedName

data class PickupDetails(
    @SerializedName("address")
    val address: String?,
    @SerializedName("lng")
    val lng: Double = 0.0,
    @SerializedName("lat")
    val lat: Double = 0.0
)
