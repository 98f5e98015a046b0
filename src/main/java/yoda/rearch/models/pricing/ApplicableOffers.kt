/*
 * Carries offer display texts and an interval value, all nullable from JSON.
 */
package yoda.rearch.models.pricing

import com.google.gson.annotations.SerializedName

data class ApplicableOffers(@SerializedName("interval") val interval: Long?,
                            @SerializedName("display_texts") val displayTexts: List<String>?)
