/*
 * Gson model for an instrument type: its instrument id list, properties and setup, each nullable.
 */
package yoda.payment.model

import com.google.gson.annotations.SerializedName

data class TypeDetails(
    @SerializedName("instruments")
    val instrumentIds: List<String>?,
    @SerializedName("properties")
    val property: InstrumentTypeProperties?,
    @SerializedName("setup")
    val setups: InstrumentTypeSetup?
)
