/*
 * Gson maps the text and placeholder_text JSON keys onto these nullable strings.
 */
package yoda.rearch.models

import com.google.gson.annotations.SerializedName

data class DeliveryInstructionConfig(
    @SerializedName("text")
    val text: String?,
    @SerializedName("placeholder_text")
    val placeholder: String?
)
