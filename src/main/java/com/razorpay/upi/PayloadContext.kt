/*
 * Gathers device and runtime details into one object whose Gson serialized names form a request
 * context. payloadContextInfo reads the time zone, screen, sdk, locale, device, user agent and
 * network through platform calls and helper types. In deepCopy the screen and device objects stay
 * shared with the original.
 */
package com.razorpay.upi

import android.content.Context
import com.google.gson.annotations.SerializedName
import java.util.TimeZone

/**
 * All fields are private, but the data class equals, hashCode and toString still use them.
 */
data class PayloadContext(
    @SerializedName("mode")
    private val mode: String,
    @SerializedName("timezone")
    private val timezone: String,
    @SerializedName("screen")
    private val screen: Screen,
    @SerializedName("sdk")
    private val sdk:  ContextSdk,
    @SerializedName("locale")
    private val locale: String,
    @SerializedName("device")
    private val device: Device,
    @SerializedName("user_agent")
    private val userAgent: String,
    @SerializedName("network")
    private val network: Network
) {

    /** Returns a new context whose sdk and network parts are copied. */
    fun deepCopy(): PayloadContext =
        PayloadContext(mode, timezone, screen, sdk.copy(), locale, device, userAgent, network.copy())


    companion object{

        /** Builds the payload context from the current device state. */
        fun payloadContextInfo(mode: String, context: Context) =
            PayloadContext(
                mode = mode,
                timezone = returnUndefinedIfNull(TimeZone.getDefault().id),
                screen = Screen.screenInfo(context),
                sdk = ContextSdk.contextSDKInfo(),
                locale = BaseUtils.getLocale(),
                device = Device.deviceInfo(context),
                userAgent = returnUndefinedIfNull(System.getProperty("http.agent")),
                network = Network.networkInfo(context)
            )


        // Treats null and empty the same way, so each string passed through it is non-empty.
        fun returnUndefinedIfNull(text: String?): String {
            return if(text.isNullOrEmpty()) "undefined" else text
        }
    }

}
