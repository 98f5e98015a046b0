/*
 * Wraps a payment search reply: an optional error, an entity tag, a count and the matching
 * payments parsed as PaymentApiResponse items.
 */
package com.razorpay.upi.core.sdk.payment.repository.internal

import com.google.gson.annotations.SerializedName
import com.razorpay.upi.core.sdk.network.base.CustomError

/**
 * count is read as sent, and nothing here checks it against items.size.
 */
internal data class SearchPaymentApiResponse(
    @SerializedName("error")
    val error: CustomError?,
    @SerializedName("entity")
    val entity: String,
    @SerializedName("count")
    val count: Int,
    @SerializedName("items")
    val items: List<PaymentApiResponse>
)
