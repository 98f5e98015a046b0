/*
 * Gson maps a segment's description, primary account and text strings, its instrument id and setup
 * lists, and its offers; every field is nullable.
 */
package yoda.payment.model

import com.google.gson.annotations.SerializedName

data class SegmentType(
    @SerializedName("description") val description: String?,
    @SerializedName("primary_account") val primaryAccount: String?,
    @SerializedName("instrument_id") val instrumentId: List<String>?,
    @SerializedName("text") val text: String?,
    @SerializedName("setup") val setupList: List<String>?,
    @SerializedName("offers") val offers: List<InlineOfferDataType>?
)
