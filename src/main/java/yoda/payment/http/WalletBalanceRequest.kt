/*
 * Request body for a wallet balance query, serialized by Gson under the snake_case keys; all six
 * fields are private, optional and null by default, and default Gson settings leave null fields
 * out of the JSON.
 */
package yoda.payment.http

import com.google.gson.annotations.SerializedName

data class WalletBalanceRequest(
        @SerializedName("instrument_ids") private val instrumentIds: List<Long>? = null,
        @SerializedName("booking_crn") private val bookingCrn: String? = null,
        @SerializedName("ride_amt") private val rideAmt: Double? = null,
        @SerializedName("ride_amount") private val rideAmount: Double? = null,
        @SerializedName("category") private val category: String? = null,
        @SerializedName("service_type") private val serviceType: String? = null
)
