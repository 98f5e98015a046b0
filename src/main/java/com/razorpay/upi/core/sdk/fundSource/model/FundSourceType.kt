/*
 * Lists the account kinds a fund source can have, each tied to the lowercase code it carries in
 * JSON.
 */
package com.razorpay.upi.core.sdk.fundSource.model

import com.google.gson.annotations.SerializedName

enum class FundSourceType(val value: String) {
    @SerializedName("savings")
    SAVINGS("savings"),

    @SerializedName("current")
    CURRENT("current"),

    @SerializedName("nre")
    NON_RESIDENT_EXTERNAL_SAVINGS_ACCOUNT("nre"),

    @SerializedName("nro")
    NON_RESIDENT_ORDINARY_SAVINGS_ACCOUNT("nro"),

    @SerializedName("sod")
    SECURED_OVER_DRAFT("sod"),

    @SerializedName("uod")
    UNSECURED_OVER_DRAFT("uod"),

    @SerializedName("credit")
    CREDIT("credit"),

    @SerializedName("ppi")
    PREPAID_PAYMENT_INSTRUMENT("ppi"),
}
