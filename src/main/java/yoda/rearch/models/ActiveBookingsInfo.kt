/*
 * Gson-mapped model that pairs a tenant with its list of active bookings, read from the "tenant"
 * and "bookings" JSON keys.
 */
package yoda.rearch.models

import com.google.gson.annotations.SerializedName

data class ActiveBookingsInfo(
        @SerializedName("tenant")
        val tenant: String?,
        @SerializedName("bookings")
        val currentActiveBookingsList: List<CurrentActiveBookings>?) {
    override fun toString(): String {
        return "ActiveBooking(tenant=$tenant, currentActiveBookingsList=$currentActiveBookingsList)"
    }
}
