/*
 * Holds payment sheet header text and timer settings from JSON, using the same four keys as
 * PaymentBlockerResponse.
 */
package yoda.rearch.models.track

import com.google.gson.annotations.SerializedName

data class PaymentSheetResponse(
        @SerializedName("header") val header : String,
        @SerializedName("sub_header") val subHeader : String,
        @SerializedName("timer_enabled") val timerEnabled : Boolean,
        @SerializedName("cut_off_warning_time") val cutOffWarningTime : Long
)
