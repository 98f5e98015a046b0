/*
 * Describes one fund source provider as Gson reads it from snake_case JSON keys, and lets a caller
 * fetch that provider's fund sources.
 */
package com.razorpay.upi.core.sdk.fundSourceProvider.model

import android.app.Activity
import com.google.gson.annotations.SerializedName
import com.razorpay.upi.core.sdk.fundSource.model.GetFundSourcesResponse
import com.razorpay.upi.core.sdk.fundSource.usecase.GetFundSources
import com.razorpay.upi.core.sdk.fundSourceProvider.repository.internal.UpiVersionSupported
import com.razorpay.upi.core.sdk.network.base.Callback
import com.razorpay.upi.core.sdk.sentry.base.Sentry

/**
 * Only logoUrl is nullable and has a default; every other field is declared non-null.
 */
data class FundSourceProvider(
    @SerializedName("name") val name: String,
    @SerializedName("upi_iin") val upiIIN: String,
    @SerializedName("ifsc") val ifsc: String,
    @SerializedName("upi_enabled") val upiEnabled: Boolean,
    @SerializedName("products") val products: List<FundSourceProviderProduct>,
    @SerializedName("mobile_registration_format") val mobileRegistrationFormat: MobileRegistrationFormat,
    @SerializedName("logo_url") val logoUrl: String? = null,
    @SerializedName("id") val id: String,
    @SerializedName("upi_versions_supported") val upiVersionsSupported: List<UpiVersionSupported>,
) {
    fun getFundSources(viewDelegate: Activity, callback: Callback<GetFundSourcesResponse>) {
        // The same callback goes both to the use case and to Sentry.tryCatch, under the label
        // GetFundSources.
        Sentry.tryCatch(
            {
                // Only this provider's upiIIN is passed on, and a new GetFundSources instance is
                // created on each call.
                GetFundSources().invoke(upiIIN, viewDelegate, callback)
            },
            "GetFundSources",
            callback
        )
    }
}
