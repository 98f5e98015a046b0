/*
 * Billing summary parsed from JSON, with header texts, fare rows, footer and total.
 */
package com.lorvinor.customer.confirmation.model

import com.google.gson.annotations.SerializedName

/**
 * mFareDetailBreakUp groups rows, one inner list per group; a BillingInfo can also appear again
 * inside a row's ActionInfo.
 */
data class BillingInfo(
        @SerializedName("header") val mHeaderText: String,
        @SerializedName("fare_breakup") val mFareBreakupList: List<BillingData>?,
        @SerializedName("footer") val mFooterData: BillingData?,
        @SerializedName("disclaimer") val mDisclaimer: String,
        @SerializedName("note") val mNote: String,
        @SerializedName("sub_header") val mSubHeader: String,
        @SerializedName("fare_details_breakup") val mFareDetailBreakUp: List<List<BillingData>>?,
        @SerializedName("total_payable") val totalPayableData: BillingData?
)
