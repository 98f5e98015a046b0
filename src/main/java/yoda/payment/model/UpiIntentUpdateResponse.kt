/*
 * Gson maps the UPI intent update reply by these names; since every parameter has a default,
 * Kotlin adds a no-argument constructor, so missing keys keep defaults and isSuccessful stays
 * false.
 */
package yoda.payment.model

import com.google.gson.annotations.SerializedName

data class UpiIntentUpdateResponse(
        @SerializedName("entity_instrument_id") val instrumentId: String = "",
        @SerializedName("default_instrument") val defaultInstrumentType: String = "",
        @SerializedName("package_name") val packageName: String = "",
        @SerializedName("instrument_type") val instrumentType: String = "upi_intent",
        @SerializedName("header") val header: String? = null,
        @SerializedName("sub_text") val subText: String? = null,
        @SerializedName("success") val isSuccessful: Boolean = false,
        @SerializedName("text") val text: String? = null)
