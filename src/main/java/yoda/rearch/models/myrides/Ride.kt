/*
 * Gson model of one ride: each section is a nested object under its own snake_case key.
 * Permissions and tenant take their JSON keys from their property names, and any absent section
 * stays null.
 */
package yoda.rearch.models.myrides

import com.google.gson.annotations.SerializedName

data class Ride (

    @SerializedName("booking_details") val bookingDetails : BookingDetails?,
    @SerializedName("estimation_details") val estimationDetails : EstimationDetails?,
    val permissions : Permissions?,
    @SerializedName("car_details") val carDetails : CarDetails?,
    @SerializedName("ride_details") val rideDetails : RideDetails?,
	@SerializedName("driver_details") val driverDetails : DriverDetails?,
	@SerializedName("billing_details") val billingDetails : BillingDetails?,
    val tenant : String?,
    @SerializedName("package_info") val packageInfo : PackageInfo?
) {
    /**
     * Lists all nine properties in declaration order; each nested object is printed through its
     * own toString, and null ones print as "null".
     */
    override fun toString(): String =
        "Ride(bookingDetails=$bookingDetails, estimationDetails=$estimationDetails, permissions=$permissions, " +
            "carDetails=$carDetails, rideDetails=$rideDetails, driverDetails=$driverDetails, " +
            "billingDetails=$billingDetails, tenant=$tenant, packageInfo=$packageInfo)"
}
