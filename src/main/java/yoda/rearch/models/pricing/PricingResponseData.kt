/*
 * Holds pricing response data as mapped by Gson: string-keyed maps of route, category, upsell,
 * blocker sheet and disclaimer data, plus a fare id, status and reason text. bannerInfo nests two
 * map levels, so each lookup needs an outer key and then an inner key.
 */
package yoda.rearch.models.pricing

import com.google.gson.annotations.SerializedName

import java.util.HashMap

import yoda.rearch.models.FeaturesItem
import yoda.rearch.models.tip.UpsellBlockerSheetData

/**
 * coinRedemptionToggle is the only non-null field; when Gson builds the object without running
 * this constructor, a missing key leaves it false, which matches its Kotlin default.
 */
data class PricingResponseData(
    @SerializedName("route_metadata") val routeMetadata: HashMap<String, RouteMetadata>?,
    @SerializedName("category_map") val categoryMap: HashMap<String, CategoryMap>?,
    @SerializedName("upsell_metadata") val upsellMetadata: HashMap<String, UpSellMetadata>?,
    @SerializedName("upsell_bottom_up_sheet") val upsellBottomSheetInfo: HashMap<String, UpSellBottomSheetData>?,
    @SerializedName("selected_subscription_data") val upSellSubscriptionData: UpSellSubscriptionData?,
    @SerializedName("fare_id") val fareId: String?,
    @SerializedName("blocker_sheet") val upsellBlockerSheet: HashMap<String, UpsellBlockerSheetData>?,
    @SerializedName("previous_fare_details") val previousFareDetails: SelectedPackage?,
    @SerializedName("status") val status: String?,
    @SerializedName("text") val textReason: String?,
    @SerializedName("disclaimer_info_section") val disclaimerInfoSection:HashMap<String,DisclaimerInfoSection>?,
    @SerializedName("banner_info") val bannerInfo:HashMap<String,HashMap<String, FeaturesItem>>?,
    @SerializedName("coin_redemption_toggle") val coinRedemptionToggle:Boolean=false
)
