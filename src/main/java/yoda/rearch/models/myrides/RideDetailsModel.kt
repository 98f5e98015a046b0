/*
 * Holds one ride's summary as Gson parses it from JSON, with each property bound to its JSON key
 * through @SerializedName.
 */
package yoda.rearch.models.myrides

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so a key missing from the JSON leaves it null; the nullable Boolean
 * flags keep "absent" distinct from false.
 */
data class RideDetailsModel(
    @SerializedName("status") val status: String?,
    @SerializedName("status_text") val statusText: String?,
    @SerializedName("datetime_text") val datetime_text: String?,
    @SerializedName("pickup_address") val pickUpAddress: String?,
    @SerializedName("drop_address") val dropAddress: String?,
    @SerializedName("address_text") val addressText: String?,
    @SerializedName("total_fare") val totalFare: String?,
    @SerializedName("is_corp_ride") val isCorpRide: Boolean?,
    @SerializedName("is_outstation") val isOutStationRide: Boolean?,
    @SerializedName("package_type") val packageType: String?,
    @SerializedName("sub_status") val subStatus: String?,
    @SerializedName("redirect_key") val redirectKey: String?
)
