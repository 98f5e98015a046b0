/*
 * Holds the parsed reply of the VPA link and delete calls, including the fund sources returned
 * with the VPA.
 */
package com.razorpay.upi.core.sdk.fundSource.repository.internal

import com.google.gson.annotations.SerializedName
import com.razorpay.upi.core.sdk.network.base.CollectionApiResponse
import com.razorpay.upi.core.sdk.network.base.CustomError
import com.razorpay.upi.core.sdk.vpa.model.VPAStatus

/**
 * The alternate keys let one class read replies that name the address or the fund-source list
 * differently. With no no-arg constructor, Gson allocates the object without running a
 * constructor, so a missing key leaves even a non-null field holding null.
 */
data class DeleteLinkVPAAPIResponse constructor(
    @SerializedName("error")
    val error: CustomError?,
    @SerializedName("entity")
    val entity: String,
    @SerializedName("customer_reference")
    val customerReference: String,
    @SerializedName(value = "vpa", alternate = ["address"])
    val vpa: String,
    @SerializedName("status")
    val status: VPAStatus,
    @SerializedName("mobile")
    val mobile: String,
    @SerializedName(value = "fundsources_unlinked", alternate = ["fundsources"])
    val fundSources: CollectionApiResponse<FundSourceApiResponse>
)
