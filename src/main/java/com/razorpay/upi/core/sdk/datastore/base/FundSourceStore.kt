/*
 * Process-wide mutable holder for the linked fund source list, null until assigned.
 */
package com.razorpay.upi.core.sdk.datastore.base

import com.razorpay.upi.core.sdk.fundSource.model.FundSource

object FundSourceStore {
    var linkedFundSources: List<FundSource>? = null
}
