/*
 * Holds one fare breakup line with its label, amounts and display styling.
 */
package yoda.rearch.models.myrides

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so an absent JSON key is left null.
 */
data class BreakupDetail(
        @SerializedName("display_name")
        val displayName: String?,
        val amount: String?,
        val style: String?,
        val value: String?,
        @SerializedName("show_divider")
        val showDivider: Boolean?,
        val bold: Boolean?,
        @SerializedName("text_color")
        val textColor: String?
)
