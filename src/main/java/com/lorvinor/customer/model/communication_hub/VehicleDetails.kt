/*
 * Gson-mapped vehicle info; the JSON model key fills carName, which defaults to null.
 */
package com.lorvinor.customer.model.communication_hub

import com.google.gson.annotations.SerializedName

data class VehicleDetails(
        @SerializedName("model") val carName: String? = null
)
