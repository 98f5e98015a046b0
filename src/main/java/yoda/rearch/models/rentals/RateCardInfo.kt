/*
 * Gson-mapped rate card: a title plus its list of per-category rate entries.
 */
package yoda.rearch.models.rentals

import com.google.gson.annotations.SerializedName
import com.lorvinor.annotations.Validatable

data class RateCardInfo(
        @SerializedName("title") val title: String?,
        @SerializedName("category_wise_rate_card") val categoryWiseRateCardList: ArrayList<CategoryWiseRateCard>?
) : Validatable {
    /**
     * The title must be non-empty and the list must hold at least one entry; the entries
     * themselves are not validated here.
     */
    override fun isValid() = !title.isNullOrEmpty() && !categoryWiseRateCardList.isNullOrEmpty()
}
