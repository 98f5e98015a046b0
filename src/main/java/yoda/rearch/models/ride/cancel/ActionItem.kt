/*
 * Pairs a display text with an action string; either is null when absent from JSON.
 */
package yoda.rearch.models.ride.cancel

import com.google.gson.annotations.SerializedName

data class ActionItem(@SerializedName("text") val text: String?,
                 @SerializedName("action") val action: String?
)
