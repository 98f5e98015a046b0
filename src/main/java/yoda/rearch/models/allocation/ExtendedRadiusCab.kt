/*
 * Holds an integer text index and a float zoom level that Gson reads from JSON.
 */
package yoda.rearch.models.allocation

import com.google.gson.annotations.SerializedName

data class ExtendedRadiusCab (
    @SerializedName("cab_text_index") val messageIndex: Int,
    @SerializedName("zoom_value") val zoom: Float
)
