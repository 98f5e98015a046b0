/*
 * Lists the purpose categories a payment can carry. Each constant holds its wire text twice: once
 * as the Gson @SerializedName and once as value. toString turns a constant back into that text.
 */
package com.razorpay.upi.core.sdk.payment.model

import com.google.gson.annotations.SerializedName
import com.razorpay.upi.core.sdk.payment.helper.Payment

/**
 * For every constant, value equals its annotation text, and DEFAULT is the only one whose Kotlin
 * name differs from it.
 */
enum class PaymentPurposeEnum(val value: String) {
    @SerializedName("Default")
    DEFAULT("Default"),
    @SerializedName("SEBI")
    SEBI("SEBI"),
    @SerializedName("AMC")
    AMC("AMC"),
    @SerializedName("Travel")
    Travel("Travel"),
    @SerializedName("Hospitality")
    Hospitality("Hospitality"),
    @SerializedName("Hospital")
    Hospital("Hospital"),
    @SerializedName("Telecom")
    Telecom("Telecom"),
    @SerializedName("Insurance")
    Insurance("Insurance"),
    @SerializedName("Education")
    Education("Education"),
    @SerializedName("Gifting")
    Gifting("Gifting"),
    @SerializedName("Others")
    Others("Others");
    /**
     * Prefers the name Payment.serializedName gives for this constant and uses value when that is
     * null, so Travel then yields "Travel".
     */
    override fun toString(): String {
       val serializedYourEnum: String? = Payment.serializedName(this)
        return serializedYourEnum ?: this.value
    }
}
