/*
 * Holds three call-to-action switches read from JSON keys, each false unless set.
 */
package yoda.rearch.models

import com.google.gson.annotations.SerializedName

data class DiscoveryCategoryCta(
        @SerializedName("retry_enabled") val retryEnabled: Boolean = false,
        @SerializedName("ride_now_enable") val rideNowEnabled: Boolean = false,
        @SerializedName("enable_continue") val enableContinue: Boolean = false)
