/*
 * Gson model for one no-GPS prompt: the screen it targets, its message and its button text.
 */
package yoda.nogps

import com.google.gson.annotations.SerializedName

data class NudgeConfigData(
    @SerializedName("screen") val screen: String?,
    @SerializedName("message") val message: String?,
    @SerializedName("cta_text") val ctaText: String?
)
