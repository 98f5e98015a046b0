/*
 * Gson model of display text plus a color string, both nullable.
 */
package yoda.rearch.models.foodwidget.provider

import com.google.gson.annotations.SerializedName

data class ValueContent(
    @SerializedName("text")
    val text: String?,
    @SerializedName("color")
    val color: String?
)
