/*
 * Holds a total fare label and its value, both kept as nullable strings.
 */
package yoda.rearch.models.allocation

import com.google.gson.annotations.SerializedName

data class FareDetail (
    @SerializedName("total_fare_text") val fareText: String?,
    @SerializedName("total_fare_value") val fareValue: String?
)
