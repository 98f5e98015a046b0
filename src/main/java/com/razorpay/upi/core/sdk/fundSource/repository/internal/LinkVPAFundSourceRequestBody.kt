/*
 * Pairs one fund source id with a primary flag inside a VPA link request.
 */
package com.razorpay.upi.core.sdk.fundSource.repository.internal

import com.google.gson.annotations.SerializedName

data class LinkVPAFundSourceRequestBody(
    @SerializedName("fundsource_id")
    val id: String,
    @SerializedName("primary")
    val primary: Boolean
)
