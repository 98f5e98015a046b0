/*
 * Holds a list of fund source providers and a count that defaults to 0.
 */
package com.razorpay.upi.core.sdk.fundSourceProvider.repository.internal

import com.razorpay.upi.core.sdk.fundSourceProvider.model.FundSourceProvider

data class FundSourceProviderResponse(
    val count: Int = 0,
    val items: List<FundSourceProvider>
)
