/*
 * Carries disclaimer popup texts, call-to-action labels and know-more details, each read by Gson
 * from its annotated JSON key.
 */
package yoda.payment.model

import com.google.gson.annotations.SerializedName

/**
 * All properties are nullable, so absent keys stay null.
 */
data class DisclaimerPopup(
    @SerializedName("header")
    val header: String?,
    @SerializedName("know_more_metadata")
    val knowMoreMetadata: KnowMoreMetadata?,
    @SerializedName("know_more_text")
    val knowMoreText: String?,
    @SerializedName("negative_cta")
    val negativeCta: String?,
    @SerializedName("positive_cta")
    val positiveCta: String?,
    @SerializedName("text")
    val text: String?
)
