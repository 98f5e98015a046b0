/*
 * Gson model pairing a booking state string with its display sub-text.
 */
package com.lorvinor.customer.model.oe.prebook

import com.google.gson.annotations.SerializedName

data class BrasaNixOwner(
    @SerializedName("booking_state")
    val bookingState: String,
    @SerializedName("display_sub_text")
    val displaySubText: String
)
