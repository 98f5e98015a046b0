/*
 * Gson-mapped SMS status with nullable `set` and `length` flags, printed under the name Sms.
 */
package com.razorpay.upi

import com.google.gson.annotations.SerializedName

data class Sms2(
    @SerializedName("set")
    private val isSet: Boolean? = null,
    @SerializedName("length")
    private val length: Int? = null
) {
    override fun toString(): String = "Sms(set=$isSet, length=$length)"
}
