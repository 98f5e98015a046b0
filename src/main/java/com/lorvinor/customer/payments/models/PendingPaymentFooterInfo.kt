/*
 * Holds mutable Gson-mapped footer texts and a call-to-action URL. The "left_text" key maps to
 * headerText, and "right_text" maps to ctaText.
 */
package com.lorvinor.customer.payments.models

import com.google.gson.annotations.SerializedName

data class PendingPaymentFooterInfo(
        @SerializedName("left_text")
        var headerText:String?,
        @SerializedName("right_text")
        var ctaText:String?,
        @SerializedName("cta_url")
        var ctaUrl:String?
)
