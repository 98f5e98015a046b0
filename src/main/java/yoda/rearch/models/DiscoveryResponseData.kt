/*
 * Holds a discovery response whose fields Gson fills from the JSON keys named in each
 * SerializedName annotation. Nested models carry tabs, city, cabs, zone, pickup points, cards and
 * bookings. isValid accepts the response only when each present nested part that it checks reports
 * itself valid.
 */
package yoda.rearch.models

import com.google.gson.annotations.SerializedName
import com.lorvinor.annotations.Validatable
import yoda.rearch.models.discovery.DiscoveryCapiFeedCard

data class DiscoveryResponseData(
    @SerializedName("status") val status: String?,
    @SerializedName("default_tab") val defaultTab: String?,
    @SerializedName("nca") val nca: Int = 0,
    @SerializedName("tabs") val tabs: List<TabData>?,
    @SerializedName("bento_tabs") val bentoTabs: TabCarousel?,
    @SerializedName("city") val city: CityInfo?,
    @SerializedName("cabs") val cabsData: Map<String, List<CabsData>>?,
    @SerializedName("zone_config") val zone: ZoneConfig?,
    @SerializedName("show_zone") val isShowZone: Boolean = false,
    @SerializedName("pickup_points") val pickUpPoints: List<PickupPoint>?,
    @SerializedName("booking") val bookingStates: List<Any>?,
    @SerializedName("error_cards") val errorCards: List<ErrorCards>?,
    @SerializedName("base_card") val multiTenantBaseCard: MultiTenantTrackCard?,
    @SerializedName("cards") val rideCards: List<RideCard>?,
    @SerializedName("card_list") val cards: List<DiscoveryCapiFeedCard>?,
    @SerializedName("active_bookings") val activeBookingsList: List<ActiveBookingsInfo>?,
    @SerializedName("order_strips") val orderStrips: OrderStripsData?,
    @SerializedName("snapped_location") val snappedLocation: SnappedLocation?,
    @SerializedName("skip_destination") val isSkipDestinationEnabled: Boolean = false,
    @SerializedName("skip_cta") val skipDestinationCTA: String?,
    @SerializedName("snap_zoom") val snapZoom: Double = 0.0,
    @SerializedName("top_assets_key") val topMapAssetsKey: String?,
    @SerializedName("show_pickup_review_screen") val isShowPickupReviewScreen: Boolean = false,
    @SerializedName("eta_challenge_zone_id") val etaChallengeZoneId: Long = 0,
    @SerializedName("category_asset_map_key") val imageCategoryId: String?,
) : Validatable {

    // Header and CTA of the base card; both may be null, and isValid never checks this card.
    data class MultiTenantTrackCard(
        @SerializedName("header") val baseCardHeader: String?,
        @SerializedName("cta") val baseCardCta: String?
    )

    // Checks run in order and return false at the first failure; a null city, null lists or null
    // zone count as valid.
    override fun isValid(): Boolean {
        /**
         * Smart cast to non-null works because city is a val.
         */
        if (city != null && !city.isValid()) {
            return false
        }
        /**
         * A null list becomes empty, and all on an empty list is true; for example, cards [valid,
         * invalid] give false.
         */
        if (!errorCards.orEmpty().all { it.isValid() }) {
            return false
        }
        if (!tabs.orEmpty().all { it.isValid() }) {
            return false
        }

        /**
         * A missing zone yields true; a present zone decides the result.
         */
        return zone?.isValid() ?: true
    }
}
