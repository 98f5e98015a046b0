/*
 * Holds header, text, cta and untyped bullet points read from JSON; any field may be null.
 */
package yoda.payment.model

import com.google.gson.annotations.SerializedName

data class KnowMoreMetadata(
    @SerializedName("bullet_points") val bulletPoints: List<Any>?,
    @SerializedName("cta") val cta: String?,
    @SerializedName("header") val header: String?,
    @SerializedName("text") val text: String?
)
