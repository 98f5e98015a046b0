/*
 * Gson maps JSON lists of car categories, profiles, pickup modes, currencies and contexts into
 * this rule; any list may be null.
 */
package yoda.payment.model

import com.google.gson.annotations.SerializedName

data class PaymentTypeExcludeRule(
    @SerializedName("car_category") val carCategories: List<String>?,
    @SerializedName("profile") val profiles: List<String>?,
    @SerializedName("pickup_mode") val pickupModes: List<String>?,
    @SerializedName("currency") val currencies: List<String>?,
    @SerializedName("context") val contexts: List<String>?
)
