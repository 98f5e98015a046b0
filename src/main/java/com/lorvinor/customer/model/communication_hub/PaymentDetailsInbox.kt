/*
 * Gson-mapped payment summary: the JSON title fills fareText, with an optional nested preferred
 * payment instrument.
 */
package com.lorvinor.customer.model.communication_hub

import com.google.gson.annotations.SerializedName

data class PaymentDetailsInbox(
        @SerializedName("title") val fareText: String? = null,
        @SerializedName("preferred_instrument") val preferredInstrument: PreferredInstrumentInbox? = null
)
