/*
 * Gson-mapped network state for the event context: the carrier, the cellular network type, and
 * flags for wifi, bluetooth and cellular.
 */
package com.razorpay.upi.core.sdk.analytics.respository.internal

import com.google.gson.annotations.SerializedName

data class NetworkContext(
    @SerializedName("carrier")
    val carrier: String,
    @SerializedName("wifi")
    val wifi: Boolean,
    @SerializedName("bluetooth")
    val bluetooth: Boolean,
    @SerializedName("cellular_network_type")
    val cellularNetworkType: String,
    @SerializedName("cellular")
    val cellular: Boolean
)
