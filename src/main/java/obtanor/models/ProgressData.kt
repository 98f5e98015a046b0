/*
 * Identifiers for a journey's progress, which Gson maps to snake_case JSON keys such as
 * product_partner_id and journey_id.
 */
package obtanor.models

import com.google.gson.annotations.SerializedName

data class ProgressData(
    @SerializedName("product_partner_id") val productParterId: String,
    @SerializedName("product_id") val productId: String,
    @SerializedName("provider_id") val providerId: String,
    @SerializedName("journey_id") val journeyId: String
)
