/*
 * Gson maps a ride-history detail response; only request_type uses a differently named JSON key.
 */
package yoda.rearch.models.myrides

import com.google.gson.annotations.SerializedName

data class HistoryDetailsModel(

    @SerializedName("request_type")
    val requestType: String?,
    val ride: Ride?,
    val status: String?

)
