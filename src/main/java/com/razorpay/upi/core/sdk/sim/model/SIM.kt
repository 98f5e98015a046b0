/*
 * Gson-serialised SIM record with keys id, number, slot and provider; mobile is written under
 * "number".
 */
package com.razorpay.upi.core.sdk.sim.model

import com.google.gson.annotations.SerializedName

data class SIM(
    @SerializedName("id")
    val id: String, // Subscription ID
    @SerializedName("number")
    val mobile: String,
    @SerializedName("slot")
    val slot: Int, // Slot Index
    @SerializedName("provider")
    val provider: String
)
