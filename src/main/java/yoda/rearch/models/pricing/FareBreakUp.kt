/*
 * Holds a fare breakdown that Gson fills from the JSON keys named in each SerializedName. It
 * counts as valid only when it carries at least one breakup item.
 */
package yoda.rearch.models.pricing

import com.google.gson.annotations.SerializedName
import com.lorvinor.annotations.Validatable

data class FareBreakUp(@SerializedName("id") val id: Int = 0,
                       @SerializedName("add_on_details") val addOnFareDetails: AddonFareDetails?,
                       @SerializedName("header_text") val headerText: String?,
                       @SerializedName("savings_header_value") val savingsHeaderValue: String?,
                       @SerializedName("header_sub_text") val headerSubText: String?,
                       @SerializedName("note") val note: String?,
                       @SerializedName("header_value") val headerValue: String?,
                       @SerializedName("breakup") val breakUp: List<BreakUpItem>?
) : Validatable {
    /**
     * A null breakup list and an empty one both make this false, so header fields alone never make
     * the object valid.
     */
    override fun isValid(): Boolean = breakUp != null && !breakUp.isEmpty()
}
