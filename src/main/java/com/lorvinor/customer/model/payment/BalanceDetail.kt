/*
 * Gson model of one payment instrument's balance state; the numeric fields default to 0.0 and
 * isActive to true when built without them.
 */
package com.lorvinor.customer.model.payment

import com.google.gson.annotations.SerializedName

data class BalanceDetail(
    @SerializedName("instrument_type")
    val instrumentType: String?,
    @SerializedName("instrument_id")
    val instrumentId: String?,
    @SerializedName("total_balance")
    val totalBalance: Double = 0.0,
    @SerializedName("ride_amt_required")
    val rideAmtRequired: Double = 0.0,
    @SerializedName("active")
    val isActive: Boolean = true,
    @SerializedName("inactive_text")
    val inActiveText: String
)
