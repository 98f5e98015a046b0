/*
 * Names the payment directions and Gson's lowercase wire strings for them, such as "collect" for
 * COLLECT.
 */
package com.razorpay.upi.core.sdk.payment.model

import com.google.gson.annotations.SerializedName
import com.razorpay.upi.core.sdk.payment.helper.Payment

enum class PaymentType(val value: String) {
    @SerializedName("pay")
    PAY("pay"),

    @SerializedName("collect")
    COLLECT("collect"),

    @SerializedName("debit")
    DEBIT("debit"),

    @SerializedName("credit")
    CREDIT("credit");

    /**
     * Uses value when Payment.serializedName returns null, so DEBIT then prints "debit".
     */
    override fun toString(): String {
       val serializedYourEnum: String? = Payment.serializedName(this)
        return serializedYourEnum ?: this.value
    }
}
