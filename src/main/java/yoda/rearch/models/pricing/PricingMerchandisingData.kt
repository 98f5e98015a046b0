/*
 * Wraps the optional display text from the merchandising block.
 */
package yoda.rearch.models.pricing

import com.google.gson.annotations.SerializedName

data class PricingMerchandisingData(@SerializedName("display_text") val displayText: String?)
