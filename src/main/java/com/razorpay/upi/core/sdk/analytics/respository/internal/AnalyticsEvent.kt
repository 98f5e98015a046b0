/*
 * A named analytics event with a property map, for Gson.
 */
package com.razorpay.upi.core.sdk.analytics.respository.internal

import com.google.gson.annotations.SerializedName

data class AnalyticsEvent(
    @SerializedName("event")
    val name: String,
    @SerializedName("properties")
    val properties: HashMap<String, Any?>,
    ){
    /**
     * Epoch milliseconds as text, fixed at construction; equals and hashCode ignore it.
     */
    @SerializedName("timestamp")
    var timestamp: String = System.currentTimeMillis().toString()
        private set
}
