/*
 * Carries the device details sent when registering a device, serialized by Gson under snake_case
 * keys such as os_version.
 */
package com.razorpay.upi.core.sdk.device.model

import android.os.Build

import com.google.gson.annotations.SerializedName

/**
{ "uuid": "<UUID>",
"app": "<package name>",
"manufacturer": "Samsung Corp.",
"model": "Deco 1080",
"os_version": "API 29, Release 10",
"os": "android",
"ssid" : "<SHA256 value>"
}
 */
class RegisterDeviceDetails(

    @SerializedName("uuid")
    val uuid : String,

    @SerializedName("app")
    val app : String,

    @SerializedName("manufacturer")
    val manufacturer : String,

    @SerializedName("model")
    val model : String,

    @SerializedName("os_version")
    val osVersion : String,

    @SerializedName("os")
    val os : String,

    @SerializedName("ssid")
    val ssid : String
) {

    /**
     * Fills manufacturer and model from Build, using "unavailable" when null, and builds osVersion
     * like "API 29, Release 10" from SDK_INT and RELEASE; os is always "android".
     */
    constructor(uuid : String, app : String, ssid : String) : this(
        uuid,
        app,
        Build.MANUFACTURER ?: "unavailable",
        Build.MODEL ?: "unavailable",
        "API " + Build.VERSION.SDK_INT + ", Release " + Build.VERSION.RELEASE,
        "android",
        ssid
    )
}
