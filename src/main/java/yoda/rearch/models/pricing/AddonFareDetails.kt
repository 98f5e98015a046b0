/*
 * Carries label and value text for the add-on fare breakup and subscription lines, filled by Gson.
 */
package yoda.rearch.models.pricing

import com.google.gson.annotations.SerializedName

/**
 * Each header field pairs with the value field that follows it.
 */
data class AddonFareDetails(@SerializedName("breakup_header") val breakupHeader: String?,
                            @SerializedName("breakup_value") val breakupValue: String?,
                            @SerializedName("subscription_header") val subscriptionHeader: String?,
                            @SerializedName("subscription_value") val subscriptionValue: String?)
