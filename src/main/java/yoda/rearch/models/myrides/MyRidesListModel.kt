/*
 * Gson maps a rides-list response: a Rides payload plus next_page_available, page_key and
 * rides_missing_text.
 */
package yoda.rearch.models.myrides

import com.google.gson.annotations.SerializedName

/**
 * Only requestType has a default, null, for Kotlin callers.
 */
data class MyRidesListModel(

    val status: String?,
    @SerializedName("request_type")
    val requestType: String? = null,
    @SerializedName("next_page_available")
    val nextPageAvailable: Boolean?,
    val rides: Rides?,
    @SerializedName("page_key")
    val pageKey: String?,
    @SerializedName("rides_missing_text")
    val ridesMissingText: String?
)
