/*
 * Gson model of trip locations: a pickup point, a waypoint list and a nested object of this same
 * type.
 */
package yoda.rearch.models.allocation

import com.google.gson.annotations.SerializedName

data class LocationDetails(
    @SerializedName("location_details")
    val locationDetails: LocationDetails?,
    @SerializedName("pickup_details")
    val pickupDetails: PickupDetails?,
    @SerializedName("waypoints_details")
    val wayPointsDeatils: List<WayPointsDetails>?
)
