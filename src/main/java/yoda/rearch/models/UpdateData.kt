/*
 * Holds update text and a CTA label; latest_changes nests further UpdateData items, recursing as
 * deep as the JSON goes.
 */
package yoda.rearch.models

import com.google.gson.annotations.SerializedName

data class UpdateData(
        @SerializedName("text") val text: String?,
        @SerializedName("sub_text") val subText: String?,
        @SerializedName("latest_changes") val latestChanges: List<UpdateData>?,
        @SerializedName("cta_text") val ctaText: String?)
