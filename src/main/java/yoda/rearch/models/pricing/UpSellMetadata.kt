/*
 * Gson model of how an upsell is shown: an image URL, display text, and text and background
 * colors, all nullable strings.
 */
package yoda.rearch.models.pricing

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * The text property is read from the "display_text" key, not from a key named text.
 */
@Keep
data class UpSellMetadata(
        @SerializedName("image_url")
        val imageUrl: String?,
        @SerializedName("display_text")
        val text: String?,
        @SerializedName("text_color")
        val textColor: String?,
        @SerializedName("bg_color")
        val bgColor: String?
)
