/*
 * Holds a corporate account's budget, spending, ride count, contact email, summary, currency and
 * policy data, mapped from JSON by Gson under the keys in each SerializedName annotation.
 */
package yoda.rearch.models.corp

import com.google.gson.annotations.SerializedName

/**
 * Budget and spend appear both as strings and as Int amounts, with the amounts defaulting to 0;
 * report policy nests a CorporatePolicy, while ride policy and preferred instrument stay
 * string-to-string maps.
 */
data class CorporateResponse(
        @SerializedName("corp_budget") val corpBudget: String?,
        @SerializedName("corp_spent_amount") val corpSpentAmount: Int = 0,
        @SerializedName("corp_budget_amount") val corpBudgetAmount: Int = 0,
        @SerializedName("corp_type") val corpType: String?,
        @SerializedName("corp_spent") val corpSpent: String?,
        @SerializedName("corp_rides_count") val corpRidesCount: String?,
        @SerializedName("corp_email_id") val corpEmail: String?,
        @SerializedName("corp_summary") val corpSummary: String?,
        @SerializedName("currency_symbol") val corpCurrencySymbol: String?,
        @SerializedName("currency_code") val corpCurrencyCode: String?,
        @SerializedName("report_policy") val reportPolicy: CorporatePolicy?,
        @SerializedName("ride_policy") val ridePolicy: Map<String, String>?,
        @SerializedName("preferred_instrument") val preferredInstrument: Map<String, String>?
)
