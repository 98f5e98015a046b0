/*
 * Peak pricing details from JSON: an original value and an applicable value kept as nullable
 * strings, plus a type.
 */
package yoda.rearch.models.pricing

import com.google.gson.annotations.SerializedName

data class PeakPricing(@SerializedName("original_value") val originalValue: String?,
                       @SerializedName("applicable_value") val applicableValue: String?,
                       @SerializedName("type") val type: String?)
