/*
 * Gson-mapped ride entry made of optional booking, permission, car, ride and driver sections, with
 * identity and validity defined by hand.
 */
package yoda.rearch.models.myrides

import com.google.gson.annotations.SerializedName
import com.lorvinor.annotations.Validatable

data class AllRidesModel(
        @SerializedName("booking_details")
        val bookingDetails: BookingDetailsModel?,
        @SerializedName("permissions")
        val permissionsModel: PermissionsModel?,
        @SerializedName("car_details")
        val carDetails: CarDetailsModel?,
        @SerializedName("ride_details")
        val rideDetails: RideDetailsModel?,
        @SerializedName("driver_details")
        val driverDetails: DriverDetailsModel?) : Validatable {

    // Rides are identified by their booking id only
    override fun equals(other: Any?): Boolean {
        return when {
            // Two rides that differ in every other section still compare equal. Two rides that
            // both lack booking details, or both have a null id, also compare equal, so sets and
            // list diffs collapse them.
            other is AllRidesModel -> other.bookingDetails?.id == bookingDetails?.id
            else -> false
        }
    }

    override fun hashCode(): Int {
        // Hashes only the booking id, matching equals; a null id or missing booking details hashes
        // to 0.
        return bookingDetails?.id.hashCode()
    }

    override fun isValid(): Boolean {

        // Permissions and driver details may be absent; the other three sections must be present.
        return bookingDetails != null && carDetails != null && rideDetails != null

    }

    override fun toString(): String {
        return "AllRidesModel(bookingDetails=$bookingDetails, permissionsModel=$permissionsModel, " +
                "carDetails=$carDetails, rideDetails=$rideDetails, " +
                "driverDetails=$driverDetails)"
    }
}
