/*
 * Pairs a reported count with the fund source list; nothing checks them against each other.
 */
package com.razorpay.upi.core.sdk.fundSource.model

data class GetFundSourcesResponse (
        val count : Int,
        val items : List<FundSource>)
