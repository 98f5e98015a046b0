/*
 * Gson model of a ride-rating card: snake_case JSON keys map to camelCase properties, and keys
 * missing from the JSON leave their property null.
 */
package yoda.rearch.models.myrides

import com.google.gson.annotations.SerializedName

data class RatingCard(
    @SerializedName("booking_id")
    val bookingID: String?,
    @SerializedName("ride_rating_title")
    val rideRatingTitle:String?,
    @SerializedName("ride_rating_subtitle")
    val rideRatingSubtitle:String?,
    @SerializedName("driver_photo")
    val driverPhoto:String?,
    @SerializedName("driver_name")
    val driverName:String?,
    @SerializedName("category_id")
    val categoryID:String?,
    val vehicle:Vehicle?
) {
    /**
     * Prints every property by name in declaration order; the vehicle is printed through its own
     * toString.
     */
    override fun toString(): String =
        "RatingCard(bookingID=$bookingID, rideRatingTitle=$rideRatingTitle, rideRatingSubtitle=$rideRatingSubtitle, " +
            "driverPhoto=$driverPhoto, driverName=$driverName, categoryID=$categoryID, vehicle=$vehicle)"
}
