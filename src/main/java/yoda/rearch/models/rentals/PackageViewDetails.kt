/*
 * Gson-mapped info card for a package, holding a header, note lines and a nested rate card.
 */
package yoda.rearch.models.rentals

import com.google.gson.annotations.SerializedName
import com.lorvinor.annotations.Validatable

data class PackageViewDetails(
        @SerializedName("header") val header: String?,
        @SerializedName("package_notes") val packageNotes: ArrayList<String>?,
        @SerializedName("rate_card_info") val rateCardInfo: RateCardInfo?
) : Validatable {
    /**
     * rateCardInfo is not checked, so a null rate card still passes, while an empty notes list
     * fails.
     */
    override fun isValid() = !header.isNullOrEmpty() && !packageNotes.isNullOrEmpty()
}
