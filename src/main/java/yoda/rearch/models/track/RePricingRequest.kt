/*
 * Gson request body pairing a non-null booking id with a list of WayPointsDetails, under the keys
 * booking_id and waypoints.
 */
package yoda.rearch.models.track

import com.google.gson.annotations.SerializedName

import yoda.waypoints.model.WayPointsDetails

data class RePricingRequest(
    @SerializedName("booking_id")
    val bookingId: String,
    @SerializedName("waypoints")
    val wayPoints: List<WayPointsDetails>
)
