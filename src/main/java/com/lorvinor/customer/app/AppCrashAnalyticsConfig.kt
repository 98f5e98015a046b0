/*
 * Gson target listing app versions for which crash handling is disabled.
 */
package com.lorvinor.customer.app

import com.google.gson.annotations.SerializedName

data class AppCrashAnalyticsConfig(
    @SerializedName("disabled")
    val disabled: List<String>? = null
)
