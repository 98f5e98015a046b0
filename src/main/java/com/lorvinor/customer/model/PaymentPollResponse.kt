/*
 * Models a payment poll reply: the demand id, the seconds to wait before polling again, the
 * payment status, a failure reason and a nested tipping status.
 */
package com.lorvinor.customer.model

import com.google.gson.annotations.SerializedName

class PaymentPollResponse(
        @SerializedName("demand_id") val demandId: String,
        @SerializedName("poll_after_in_seconds") val pollAfterInSeconds: Int,
        @SerializedName("payment_status") val paymentStatus: String,
        @SerializedName("payment_response") val paymentResponse: PaymentResponse2,
        @SerializedName("reason") val failureReason: String
) {
    /**
     * Nested wrapper whose only field is the driver tipping status.
     */
    data class PaymentResponse2(
            @SerializedName("driver_tipping_status") val driverTippingStatus: DriverTippingStatus
    )

    data class DriverTippingStatus(
            @SerializedName("status_text") val statusText: String
    )
}
