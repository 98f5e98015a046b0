/*
 * Names a payment instrument's brand and type, both nullable with null defaults.
 */
package yoda.rearch.models

import com.google.gson.annotations.SerializedName

data class InstrumentOrderInNudgeSheet(
        @SerializedName(value = "brand")val brand: String? = null,
        @SerializedName(value = "instrument_type")val instrumentType: String? = null)
