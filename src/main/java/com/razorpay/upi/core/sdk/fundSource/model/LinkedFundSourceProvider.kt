/*
 * Provider details for a linked fund source, mapped from snake_case JSON keys through the Gson
 * SerializedName annotation on each property.
 */
package com.razorpay.upi.core.sdk.fundSource.model

import com.google.gson.annotations.SerializedName
import com.razorpay.upi.core.sdk.fundSourceProvider.model.MobileRegistrationFormat

data class LinkedFundSourceProvider(
        @SerializedName("name") val name: String,
        @SerializedName("upi_iin") val upiIIN: String,
        @SerializedName("upi_enabled") val upiEnabled: Boolean,
        @SerializedName("mobile_registration_format") val mobileRegistrationFormat: MobileRegistrationFormat,
        @SerializedName("logo_url") val logoUrl: String? = null,
)
