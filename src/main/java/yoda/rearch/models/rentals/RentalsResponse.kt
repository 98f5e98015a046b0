/*
 * Maps a rentals JSON payload onto Kotlin fields through Gson @SerializedName keys: category
 * groups, per-category metadata, package metadata, boundaries, merchandising, upsell and
 * booking-blocker sheet data, plus note and template strings. The Validatable implementation adds
 * a completeness check over the core collections, so the object carries both the data and its own
 * rule for whether that data is usable.
 */
package yoda.rearch.models.rentals

import com.google.gson.annotations.SerializedName
import com.lorvinor.annotations.Validatable
import yoda.rearch.models.BookingBlockerSheetData
import yoda.rearch.models.CategoryMetadata
import yoda.rearch.models.ErrorCards
import yoda.rearch.models.MerchandisingCategoryData
import yoda.rearch.models.CategoriesData
import yoda.rearch.models.CategoryGroup
import yoda.rearch.models.pricing.UpSellBottomSheetData
import yoda.rearch.models.pricing.UpSellMetadata
import yoda.rearch.models.pricing.UpSellSubscriptionData

/**
 * Every property except boundaryList is declared nullable, and isValid does not inspect
 * boundaryList.
 */
data class RentalsResponse(@SerializedName("cat_group") val catGroup: ArrayList<CategoryGroup>?,
                           @SerializedName("ride_later_enabled") val isRideLaterEnabled: Boolean?,
                           @SerializedName("category_metadata") val catMetaData: HashMap<String, CategoryMetadata>?,
                           @SerializedName("package_metadata") val packageMetadata: ArrayList<PackageMetaData>?,
                           @SerializedName("intro_note") val introNote: String?,
                           @SerializedName("boundary_note") val boundaryNote: String?,
                           @SerializedName("boundary") val boundaryList: ArrayList<Boundary>,
                           @SerializedName("merchandising") val merchandisingCategoryData: MerchandisingCategoryData?,
                           @SerializedName("feature_template") val featureTemplate: HashMap<String, String>?,
                           @SerializedName("categories") val categoriesData: List<CategoriesData>?,
                           @SerializedName("special_package_card") val specialPackageCard: SpecialPackageCard?,
                           @SerializedName("error_cards") val errorCards: List<ErrorCards>?,
                           @SerializedName("upsell_metadata") val upsellMetadata: HashMap<String, UpSellMetadata>?,
                           @SerializedName("alloc_title_text") val allocationTitleText: String?,
                           @SerializedName("upsell_bottom_up_sheet") val upsellBottomSheetInfo: HashMap<String, UpSellBottomSheetData>?,
                           @SerializedName("selected_subscription_data") val upSellSubscriptionData: UpSellSubscriptionData?,
                           @SerializedName("booking_blocker_sheet") val bookingBlockerSheetData: HashMap<String, BookingBlockerSheetData>?,
                           @SerializedName("cat_panel_template") val categoryCtaPanelTemplate: String?,
                           @SerializedName("category_asset_map_key") val categoryAssetMapKey: String?) : Validatable {
    // Returns true only when catGroup, categoriesData, catMetaData and packageMetadata all hold at
    // least one entry; for example, one category group with an empty categories list yields false.
    // Notes, boundaries, upsell and template fields play no part in the result.
    override fun isValid(): Boolean {
        // isNullOrEmpty treats a missing key (null) and an empty array or map the same way, and &&
        // stops at the first collection that fails.
        return !catGroup.isNullOrEmpty() && !categoriesData.isNullOrEmpty() &&
                !catMetaData.isNullOrEmpty() && !packageMetadata.isNullOrEmpty()
    }
}
