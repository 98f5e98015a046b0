/*
 * Holds payment blocker text and settings parsed by Gson, with each JSON key set by
 * @SerializedName.
 */
package yoda.rearch.models.track

import com.google.gson.annotations.SerializedName

/**
 * Besides header text, it carries two button labels, timer settings, a display-count cap and an
 * offers flag.
 */
data class PaymentBlockerResponse(
        @SerializedName("header") val header : String,
        @SerializedName("sub_header") val subHeader : String,
        @SerializedName("cta_pay") val ctaPay:String,
        @SerializedName("cta_not_pay") val ctaNotPay:String,
        @SerializedName("payment_text") val paymentText:String,
        @SerializedName("timer_enabled") val timerEnabled : Boolean,
        @SerializedName("cut_off_warning_time") val cutOffWarningTime : Long,
        @SerializedName("max_display_count") val maxDisplayCount : Int,
        @SerializedName("show_offers") val showOffers : Boolean
)
