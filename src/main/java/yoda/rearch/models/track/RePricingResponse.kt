/*
 * Gson-mapped reply with an optional estimate id, an optional failure reason read from the reason
 * key, and an instrument id, status, header, text and list of CTA strings; a missing instrument_id
 * reads as 0.
 */
package yoda.rearch.models.track

import com.google.gson.annotations.SerializedName

data class RePricingResponse(
    @SerializedName("ride_estimate_id")
    val rideEstimateId : String?,
    @SerializedName("instrument_id")
    val instrumentId : Int,
    @SerializedName("status")
    val status : String,
    @SerializedName("header")
    val header : String,
    @SerializedName("text")
    val text : String,
    @SerializedName("ctas")
    val ctas : ArrayList<String>,
    @SerializedName("reason")
    val failureReason : String?,
)
