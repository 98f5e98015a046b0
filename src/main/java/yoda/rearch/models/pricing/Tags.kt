/*
 * Gson model of pricing tags: a nullable peak type string plus three flags read from the "select",
 * "coupon" and "pass" keys.
 */
package yoda.rearch.models.pricing

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * A flag whose key is missing from the JSON reads as false.
 */
@Keep
data class Tags(
        @SerializedName(value = "peak_type")
        val peakType: String?,
        @SerializedName(value = "select")
        val select: Boolean = false,
        @SerializedName(value = "coupon")
        val coupon: Boolean = false,
        @SerializedName(value = "pass")
        val pass: Boolean = false
)
