/*
 * Holds the cab availability payload, with each field bound to its JSON key through Gson's
 * SerializedName. Its one method, isValid, decides whether the payload can be used, judged only
 * from the error cards, the pickup city and the zone settings.
 */
package yoda.rearch.models

import com.google.gson.annotations.SerializedName
import com.lorvinor.annotations.Validatable
import yoda.extensions.isNotEmptyList
import yoda.rearch.models.pricing.Coupon2
import yoda.rearch.models.pricing.UpSellMetadata

/**
 * Most fields are nullable, so code reading them must handle missing keys. The fields that are not
 * nullable have constructor defaults of 0 or false.
 */
data class CabAvailabilityResponse(
    @SerializedName("nca") val nextCallAfter: Int = 0,
    @SerializedName("ride_later_enabled") val isRideLaterEnabled: Boolean?,
    @SerializedName("cat_group") val categoryGroup: ArrayList<CategoryGroup>?,
    @SerializedName("categories") val categoriesData: List<CategoriesData>?,
    @SerializedName("discovery") val discoveryData: Discovery?,
    @SerializedName("discovery_cabs_cta") val discoveryCategoryCta: Map<String, DiscoveryCategoryCta>?,
    @SerializedName("default_category") val defaultCategory: String?,
    @SerializedName("category_metadata") val categoryMetadata: HashMap<String, CategoryMetadata>?,
    @SerializedName("error_cards") val errorCards: List<ErrorCards>?,
    @SerializedName("merchandising") val merchandisingCategoryData: MerchandisingCategoryData?,
    @SerializedName("feature_template") val featureTemplate: HashMap<String, String>?,
    @SerializedName("pickup_city") val pickupCity: PickupCity?,
    @SerializedName("alloc_title_text") val allocationTitleText: String?,
    @SerializedName("show_pickup_review_screen") val isShowPickupReviewScreen: Boolean?,
    @SerializedName("blocker_sheet") val blockerSheet: ArrayList<HashMap<String, BookingBlockerSheetData>>?,
    @SerializedName("cat_panel_template") val categoryCtaPanelTemplate: String?,
    @SerializedName("enable_pip_from_booking_till_ride_start") val isPipEnabledFromRideStart: Boolean?,
    @SerializedName("enable_pip_from_ride_start_to_end") val isPipTillRideEndEnabled: Boolean?,
    @SerializedName("eta_challenge_time") val etaChallengeTime: Int = 0,
    @SerializedName("zone_config") val zone: ZoneConfig?,
    @SerializedName("show_zone") val isShowZone: Boolean = false,
    @SerializedName("show_zone_after_booking_confirm") val isShowZoneAfterBookingConfirm: Boolean = false,
    @SerializedName("new_banner_color_codes") val newBannerColorCodes: Map<String, String>?,
    @SerializedName("category_feature_templates") val categoryFeatureTemplates: Map<String, ArrayList<String>>?,
    @SerializedName("coupon") val coupon: Coupon2?,
    @SerializedName("category_traits") val categoryTraits: Map<String, UpSellMetadata>?,
    @SerializedName("category_asset_map_key") val categoryAssetMapKey: String?,
    @SerializedName("enable_pricing_on_payment_change") val enablePricingOnPaymentChange: Boolean = false
): Validatable {
    // Fields that isValid does not read, such as the categories and the coupon, never affect its
    // result.
    override fun isValid(): Boolean {
        // A missing pickup city counts as valid, so only a city that is present can fail the
        // check.
        val isPickupCityValid = pickupCity == null || pickupCity.isValid()
        // Error cards pass the check by themselves, even when the city or zone is invalid. Without
        // them, zone is checked only when a show flag is set and zone is non-null. For example,
        // isShowZone true with zone null still passes, while an invalid pickup city fails.
        return errorCards.isNotEmptyList() || (
                isPickupCityValid && (
                        !(isShowZone || isShowZoneAfterBookingConfirm) ||
                                zone == null ||
                                zone.isValid()
                        )
                )
    }
}
