/*
 * Gson-mapped preferred payment instrument; the JSON keys type, id and pkg fill paymentMode,
 * instrumentId and packageName, and every field defaults to null.
 */
package com.lorvinor.customer.model.communication_hub

import com.google.gson.annotations.SerializedName

data class PreferredInstrumentInbox(
        @SerializedName("profile") val profile: String? = null,
        @SerializedName("type") val paymentMode: String? = null,
        @SerializedName("id") val instrumentId: String? = null,
        @SerializedName("pkg") val packageName: String? = null,
        @SerializedName("display_name") val displayName: String? = null
)
