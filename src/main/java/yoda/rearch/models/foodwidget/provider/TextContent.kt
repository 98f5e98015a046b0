/*
 * Gson model holding a single nullable string read from key text.
 */
package yoda.rearch.models.foodwidget.provider

import com.google.gson.annotations.SerializedName

data class TextContent(
    @SerializedName("text")
    val text: String?
)
