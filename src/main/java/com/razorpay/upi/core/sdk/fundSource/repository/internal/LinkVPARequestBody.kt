/*
 * Request body that links one VPA to a list of fund sources, each with its own primary flag.
 */
package com.razorpay.upi.core.sdk.fundSource.repository.internal

import com.google.gson.annotations.SerializedName

data class LinkVPARequestBody(
    @SerializedName("vpa")
    val vpa: String,
    @SerializedName("fundsources")
    val fundsources: List<LinkVPAFundSourceRequestBody>
)
