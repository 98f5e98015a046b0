/*
 * Names the states a payment can be in. Gson matches each lowercase wire string to an uppercase
 * constant. toString yields that lowercase text for logs and requests.
 */
package com.razorpay.upi.core.sdk.payment.model

import com.google.gson.annotations.SerializedName
import com.razorpay.upi.core.sdk.payment.helper.Payment

enum class PaymentStatus(val value: String) {
    @SerializedName("created")
    CREATED("created"),

    @SerializedName("requested")
    REQUESTED("requested"),

    @SerializedName("authorized")
    AUTHORIZED("authorized"),

    @SerializedName("success")
    SUCCESS("success"),

    @SerializedName("failed")
    FAILED("failed"),

    @SerializedName("deemed")
    DEEMED("deemed"),

    @SerializedName("pending")
    PENDING("pending");

    /**
     * Uses value when Payment.serializedName returns null, so SUCCESS then prints "success" rather
     * than its constant name.
     */
    override fun toString(): String {
       val serializedYourEnum: String? = Payment.serializedName(this)
        return serializedYourEnum ?: this.value
    }
}
