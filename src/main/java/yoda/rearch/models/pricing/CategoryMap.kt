/*
 * Gson model that groups a category's add-ons, upsell, pricing and tags with the keys that pick
 * its bottom sheet, blocker sheet and banner.
 */
package yoda.rearch.models.pricing

import com.google.gson.annotations.SerializedName

data class CategoryMap(
        @SerializedName("add_on_data")
        val addOnData: AddOnData?,
        @SerializedName("upsell")
        val upsell: UpSell?,
        @SerializedName("pricing")
        val pricing: Pricing?,
        @SerializedName("tags")
        val tags: Tags?,
        @SerializedName("bottom_sheet_key")
        val upsellBottomSheetKey: String?,
        @SerializedName("blocker_sheet_key")
        val blockerSheetKey: String?,
        @SerializedName("bidding_applicable")
        val isBiddingApplicable: Boolean = false,
        @SerializedName("banner_info_key")
        val bannerInfoKey: String?
)
