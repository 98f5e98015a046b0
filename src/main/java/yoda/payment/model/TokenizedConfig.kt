/*
 * Gson-mapped display styling: background colour, display name, image and text colour, each null
 * when missing.
 */
package yoda.payment.model

import com.google.gson.annotations.SerializedName

data class TokenizedConfig(
    @SerializedName("bg_color")
    val bgColor: String?,
    @SerializedName("display_name")
    val displayName: String?,
    @SerializedName("img")
    val image: String?,
    @SerializedName("text_color")
    val textColor: String?
)
