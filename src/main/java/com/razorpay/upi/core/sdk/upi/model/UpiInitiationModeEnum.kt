/*
 * Lists UPI initiation modes; Gson serializes each one to the same code it holds as value.
 */
package com.razorpay.upi.core.sdk.upi.model

import com.google.gson.annotations.SerializedName

enum class UpiInitiationModeEnum(val value: String) {
    @SerializedName("")   NO_VALUE(""),
    @SerializedName("00") DEFAULT_TRANSACTION("00"),
    @SerializedName("04") INTENT("04")
}
