/*
 * Carries prefetch settings and a bank list that Gson maps from snake_case keys; every field may
 * be null, and only banks can be reassigned.
 */
package com.razorpay.upi

import com.google.gson.annotations.SerializedName

data class PrefetchData(
    @SerializedName("consent_message") val consentMessage: String?,
    @SerializedName("fetch_retry") val fetchRetryCount: Int?,
    @SerializedName("fetch_timeout") val fetchTimeout: Int?,
    @SerializedName("fetch_concurrent") val fetchConcurrentCount: Int?,
    @SerializedName("account_link_limit") val accountLinkingLimit: Int?,
    @SerializedName("banks") var banks: List<PrefetchBank>?
)
