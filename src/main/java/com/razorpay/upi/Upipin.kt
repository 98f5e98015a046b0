/*
 * Gson model of a UPI PIN's state: whether it is set, defaulting to false, and its length.
 */
package com.razorpay.upi

import com.google.gson.annotations.SerializedName

data class Upipin(
    @SerializedName("set") var set: Boolean? = false,
    @SerializedName("length") val length: Int? = null,
)
