/*
 * Carries a push notification's display data as Gson reads it from snake_case keys: title and
 * subtitle text, an image URL, accept and dismiss actions, mobiles, reasons and a booking id.
 */
package yoda.rearch.models

import com.google.gson.annotations.SerializedName
import com.lorvinor.customer.model.ReasonList

/**
 * Every property is a nullable var, so a key missing from the JSON stays null and readers must
 * check each one.
 */
data class PushNotificationAppData(
        @SerializedName("id")
        var id: String?,
        @SerializedName("image_url")
        var imageUrl: String?,
        @SerializedName("sub_title_text")
        var subTitleText: String?,
        @SerializedName("accept_cta_text")
        var acceptCtaText: String?,
        @SerializedName("accept_cta_deeplink")
        var acceptCtaDeeplink: String?,
        @SerializedName("target_mobile")
        var targetMobile: String?,
        @SerializedName("source_mobile")
        var sourceMobile: String?,
        @SerializedName("title_text")
        var titleText: String?,
        @SerializedName("dismiss_cta_text")
        var dismissCtaText: String?,
        @SerializedName("reasons")
        var reasons: List<ReasonList>?,
        @SerializedName("booking_id")
        var bookingId: String?)
