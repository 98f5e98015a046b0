/*
 * Holds one pricing payload as mapped by Gson through each @SerializedName key. Fares, fare
 * breakups, rate cards, footers and nudges come as string-keyed maps, while the route id, coupon,
 * peak pricing, offers and ETA are single values.
 */
package yoda.rearch.models.pricing

import com.google.gson.annotations.SerializedName

import java.util.HashMap

import yoda.rearch.models.CategoryEta

/**
 * Every field is nullable, so callers must check each one before use; rateCard reuses the
 * FareBreakUp type, so it has the same shape as fareBreakUp.
 */
data class Pricing(
    @SerializedName("fare") val fare: HashMap<String, CategoryFare>?,
    @SerializedName("route_id") val routeId: String?,
    @SerializedName("coupon") val coupon: Coupon2?,
    @SerializedName("fare_breakup") val fareBreakUp: HashMap<String, FareBreakUp>?,
    @SerializedName("rate_card") val rateCard: HashMap<String, FareBreakUp>?,
    @SerializedName("peak_pricing") val peakPricing: PeakPricing?,
    @SerializedName("merchandising") val pricingMerchandisingData: PricingMerchandisingData?,
    @SerializedName("footer") val footerData: HashMap<String, FooterData>?,
    @SerializedName("applicable_offers") val applicableOffers: ApplicableOffers?,
    @SerializedName("p2p_eta") val p2pEta: CategoryEta?,
    @SerializedName("disclaimer_sheet_key") val disclaimerSheetKey : String?,
    @SerializedName("pricing_nudge") val pricingNudge: HashMap<String, PricingNudge>? = null
)
