/*
 * Carries a booking's id, type, reference number and optional tenant, as parsed from JSON.
 */
package yoda.rearch.models.myrides

import com.google.gson.annotations.SerializedName

data class BookingDetailsModel(
        val id: String?,
        val type: String,
        @SerializedName("reference_number")
        val referenceNumber: String?,
        val tenant: String? = null

)
