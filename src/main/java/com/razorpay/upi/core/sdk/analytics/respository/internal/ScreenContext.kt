/*
 * Gson-mapped screen metrics for the event context: a float density with integer width and height.
 */
package com.razorpay.upi.core.sdk.analytics.respository.internal

import com.google.gson.annotations.SerializedName

data class ScreenContext(
    @SerializedName("density")
    val density:Float,
    @SerializedName("width")
    val width:Int,
    @SerializedName("height")
    val height:Int
)
