/*
 * Maps the JSON strings format1 to format3 onto constants; format keeps the same string.
 */
package com.razorpay.upi.core.sdk.fundSourceProvider.model

import com.google.gson.annotations.SerializedName

enum class MobileRegistrationFormat(val format: String) {
    @SerializedName(value = "format1")
    FORMAT1("format1"),

    @SerializedName(value = "format2")
    FORMAT2("format2"),

    @SerializedName(value = "format3")
    FORMAT3("format3")
}
