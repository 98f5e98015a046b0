/*
 * Pairs an image string with a nullable list of CancelMessage entries, each possibly null.
 */
package yoda.rearch.models.allocation

import com.google.gson.annotations.SerializedName

data class CancellationModel(
    @SerializedName("image") val image: String?,
    @SerializedName("messages") val cancelMessages: List<CancelMessage?>?
)
