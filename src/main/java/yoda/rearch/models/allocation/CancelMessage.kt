/*
 * Holds display text (duration, header, sub header and two button labels) that Gson maps from
 * snake_case JSON keys; every field is a nullable, mutable var.
 */
package yoda.rearch.models.allocation

import com.google.gson.annotations.SerializedName

data class CancelMessage(
    @SerializedName("duration") var duration: String?,
    @SerializedName("header") var header: String?,
    @SerializedName("sub_header") var subHeader: String?,
    @SerializedName("positive_cta") var positiveCta: String?,
    @SerializedName("negative_cta") var negativeCta: String?
)
