/*
 * Holds an allocation's driver-tipping data. Gson's @SerializedName binds each field to its
 * snake_case JSON key, and every field is nullable, so readers must handle any value being absent.
 */
package com.lorvinor.composeui.models.allocation.tipping

import com.google.gson.annotations.SerializedName

/**
 * Preset amounts come in tips, and customTip carries the option to enter a custom amount.
 */
data class AllocationDriverTipping(
    @SerializedName("tipping_template")
    val tippingTemplate : String?,
    @SerializedName("lottie_url")
    val lottieUrl :String?,
    @SerializedName("tip_package_id")
    val tipPackageId : String?,
    @SerializedName("tip_package_type")
    val tipPackageType : String?,
    @SerializedName("start_time")
    val startTime : Int?,
    @SerializedName("expiry_time")
    val expiryTime : Int?,
    @SerializedName("timer_text")
    val timerText : String?,
    @SerializedName("text")
    val text : String?,
    @SerializedName("tips")
    val tips : List<Tip>?,
    @SerializedName("custom_tipping")
    val customTip : CustomTip?,
)
