/*
 * Each of the three PIN actions uses one lowercase string both as its Gson JSON name and as value.
 */
package com.razorpay.upi.core.sdk.fundSource.model

import com.google.gson.annotations.SerializedName

enum class SetResetUpiPinAction(val value: String) {
    @SerializedName("set")
    SET("set"),

    @SerializedName("reset")
    RESET("reset"),
    
    @SerializedName("change")
    CHANGE("change");
}
