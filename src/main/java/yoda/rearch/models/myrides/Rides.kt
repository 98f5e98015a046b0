/*
 * Wraps the ride list that the JSON carries under all_rides.
 */
package yoda.rearch.models.myrides

import com.google.gson.annotations.SerializedName

data class Rides(@SerializedName("all_rides") var allRides: MutableList<AllRidesModel>?)
