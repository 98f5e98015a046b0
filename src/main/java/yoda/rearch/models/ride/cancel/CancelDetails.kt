/*
 * Carries the data for a ride cancellation screen as nullable fields, read from JSON or built by
 * toCancelDetails.
 */
package yoda.rearch.models.ride.cancel

import com.google.gson.annotations.SerializedName

/**
 * Two separate ActionItem lists exist: toCancelDetails fills reasonCta from the response's
 * top-level items and actionItems from its final popup, and leaves reasonKey and reasonsMap null.
 */
data class CancelDetails(@SerializedName("reason_key") val reasonKey: String?,
                         @SerializedName("reasons_map") val reasonsMap: List<String>?,
                         @SerializedName("reason_cta") val reasonCta: List<ActionItem>?,
                         @SerializedName("title") val title: String?,
                         @SerializedName("header") val header: String?,
                         @SerializedName("static_text") val staticText: String?,
                         @SerializedName("sub_header") val subHeader: String?,
                         @SerializedName("car_category_img_url") val carCategoryImgUrl: String?,
                         @SerializedName("driver_img_url") val driverImgUrl: String?,
                         @SerializedName("action_items") val actionItems: List<ActionItem>?
)
