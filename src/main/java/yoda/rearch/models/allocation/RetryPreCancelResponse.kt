/*
 * Gson model wrapping the nullable category_cross_sell_blocker JSON object as
 * CategoryCrossSellBlockerData.
 */
package yoda.rearch.models.allocation

import com.google.gson.annotations.SerializedName

data class RetryPreCancelResponse(
    @SerializedName("category_cross_sell_blocker")
    val crossCellBlockerData: CategoryCrossSellBlockerData?
)
