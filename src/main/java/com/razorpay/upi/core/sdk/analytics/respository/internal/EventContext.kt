/*
 * Gson-mapped description of the setting that events are reported in: mode, timezone, locale,
 * screen, SDK, device, user agent, network, customer reference and session. The camelCase fields
 * map to snake_case keys, and device is an open string map.
 */
package com.razorpay.upi.core.sdk.analytics.respository.internal

import com.google.gson.annotations.SerializedName

data class EventContext(
    @SerializedName("mode")
    val mode:String,
    @SerializedName("timezone")
    val timezone:String,
    @SerializedName("screen")
    val screen:ScreenContext,
    @SerializedName("sdk")
    val sdk:SdkContext,
    @SerializedName("locale")
    val locale:String,
    @SerializedName("device")
    val device:HashMap<String,String>,
    @SerializedName("user_agent")
    val userAgent:String,
    @SerializedName("network")
    val network: NetworkContext,
    @SerializedName("customer_reference_id")
    val customerReferenceId:String,
    @SerializedName("session_id")
    val sessionId:String
)
