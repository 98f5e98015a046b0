/*
 * Gson-mapped payment estimate: a title and the nested preferred payment instrument, both
 * nullable.
 */
package com.lorvinor.customer.model.billing

import com.google.gson.annotations.SerializedName

data class PaymentEstimationDetails(
        @SerializedName("title")
        val title: String?,
        @SerializedName("preferred_instrument")
        val preferredInstrument: PreferredInstrument?
)
