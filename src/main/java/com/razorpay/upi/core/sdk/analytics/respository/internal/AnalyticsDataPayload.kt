/*
 * Groups analytics events under one shared context and key, with JSON key names set for Gson.
 */
package com.razorpay.upi.core.sdk.analytics.respository.internal

import com.google.gson.annotations.SerializedName

internal data class AnalyticsDataPayload(
    @SerializedName("context")
    val context: EventContext,
    @SerializedName("key")
    val key: String,
    @SerializedName("events")
    var events: ArrayList<AnalyticsEvent>
)
