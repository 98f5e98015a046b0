/*
 * Holds an app configuration payload parsed from JSON by Gson, where each @SerializedName binds a
 * snake_case key to a val property. The nested data classes model the entries whose values are
 * objects, and several maps are keyed by strings that this code does not interpret. No method here
 * transforms data, so callers only read the parsed values.
 */
package yoda.rearch.models

import com.google.gson.annotations.SerializedName
import com.lorvinor.customer.model.ConfigurationResponse
import com.lorvinor.customer.model.PreClosurePaymentConfig
import com.lorvinor.customer.model.ReasonList
import com.lorvinor.customer.model.SegmentStrips

/**
 * Every parameter has a default, so Kotlin also generates a no-arg constructor that Gson can use.
 * A key missing from the JSON then keeps its default: null for the objects, maps and lists, and 0
 * for segmentTimer. segmentStrips is declared as a MutableMap, so holders of this object can
 * change its contents after parsing.
 */
open class ConfigurationResponseKt(
    @SerializedName("order_strip_dynamic_metadata") val orderStripDynamicMetadata: Map<String, ConfigurationResponse.TabMetaDeta>? = null,
    @SerializedName("order_strip_style_template") val orderStripStyleTemplate: OrderStripStyleTemplate? = null,
    @SerializedName("pwa_action_whitelisting") val pwaActionUrlWhitelisting: Map<String, List<String>>? = null,
    @SerializedName("segment_strip_timer") val segmentTimer: Int = 0,
    @SerializedName("segment_strips") val segmentStrips: MutableMap<String, SegmentStrips>? = null,
    @SerializedName("cards_dynamic_metadata") val cardsDynamicMetadata: Map<String, ConfigurationResponse.TabMetaDeta>? = null,
    @SerializedName("pre_closure_payment_config") val preClosurePaymentConfig: PreClosurePaymentConfig? = null,
    @SerializedName("merchandising_sub_header_prefix_info") val merchandisingHeaderInfo: Map<String, MerchandisingInfo>? = null,
    @SerializedName("parcel_pre_payment_configs") val parcelPrePaymentConfigs: ParcelPrePaymentConfigs? = null,
    @SerializedName("banner_info_data") val bannerInfoData: HashMap<String, FeaturesItem>? = null,
    @SerializedName("bento_tab_rental_outstation") val bentoTab: BentoTab? = null,
    @SerializedName("in_ride_engagement_style") val inRideEngagementStyle: InRideEngagementStyle? = null,
    @SerializedName("redirection_metadata") val redirectionMetadata: Map<String, ConfigurationResponse.TabMetaDeta>? = null,
    @SerializedName("pre_cancel_reasons") val preCancelReasons : Map<String, ReasonList>? = null,
    @SerializedName("analytics_events_appsflyer") val appsFlyerAnalyticsEvents: List<String>? = null,
    @SerializedName("custom_tip_rules") val customTipRules: List<CustomTipRule>? = null,
    @SerializedName("ftux_metadata") val ftuxMetadata: FtuxMetadata? = null
) {

    // The colours and the icon URL are kept as raw strings. Nothing here checks their format, so a
    // malformed value only shows up where a caller parses it.
    data class OrderStripStyleTemplate(
        @SerializedName("navigate_icon_url") val navigateIconUrl: String?,
        @SerializedName("background_color") val backgroundColor: String?,
        @SerializedName("foreground_color") val foregroundColor: String?,
        @SerializedName("description_color") val descriptionColor: String?,
        @SerializedName("active_dot_color") val activeDotColor: String?,
        @SerializedName("inactive_dot_color") val inactiveDotColor: String?
    )

    data class MerchandisingInfo(
        @SerializedName("text") val text: String?,
        @SerializedName("icon") val icon: String?
    )

    // Both texts are nullable, and this code applies no fallback copy when the config omits them.
    data class ParcelPrePaymentConfigs(
        @SerializedName("allocation_failure_header") val allocationFailureHeader: String?,
        @SerializedName("allocation_failure_body") val allocationFailureBody: String?
    )

    // Because both fields have defaults, Gson can build this through its no-arg constructor.
    // Either image is then null when its key is absent.
    data class BentoTab(
        @SerializedName("outstation_popup_img") val outStationPopPupImg: String? = null,
        @SerializedName("rental_popup_img") val rentalPopPupImg: String? = null
    )

    data class InRideEngagementStyle(
        @SerializedName("retry_img_url") val retryImgUrl: String?,
        @SerializedName("feed_bg_color") val feedBgColor: String?,
        @SerializedName("redirection_img_url") val redirectionImageUrl: String?,
        @SerializedName("redirection_selected_img_url") val redirectionSelectedImageUrl: String?
    )

    // allowed is a nullable Boolean, so an absent key gives null rather than false. Callers must
    // handle three states.
    data class CustomTipRule(
        @SerializedName("condition") val condition: String?,
        @SerializedName("text") val text: String?,
        @SerializedName("allowed") val allowed: Boolean?,
        @SerializedName("color_code") val colorCode: String?
    )
}
