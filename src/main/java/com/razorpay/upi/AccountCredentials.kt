package com.razorpay.upi

import com.google.gson.annotations.SerializedName

/** The PINs of a bank account: whether each is set, and its length. */
data class AccountCredentials @JvmOverloads constructor(
    @SerializedName("upipin") val upipin: Upipin? = null,
    @SerializedName("atmpin") val atmpin: Atmpin? = null,
) {
    val pinLength: Int?
        get() = upipin?.length

    val isUpiPinSet: Boolean
        get() = upipin?.set == true
}
