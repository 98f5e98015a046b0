/*
 * Gson model of one fare line: header and value text, a font type and an optional separator.
 */
package yoda.rearch.models.allocation

import com.google.gson.annotations.SerializedName

data class FareDetails(
    @SerializedName("header")
    val header: String,
    @SerializedName("value")
    val value: String,
    @SerializedName("font_type")
    val fontType: String = "H2",
    @SerializedName("separator")
    val separator: String?
)
