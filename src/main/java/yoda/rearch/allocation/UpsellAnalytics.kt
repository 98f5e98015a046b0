/*
 * Sends upsell and pricing events through Analytics.trackEvent. Nullable arguments go through
 * StringUtils.toSafeString before being stored, while non-null source parameters are stored as
 * given. The keys base_category, upsell_category, upselll_cost, striked_cost and
 * promt_triggered_event recur across methods, so renaming one in only some methods splits that
 * attribute across events.
 */
package yoda.rearch.allocation

import com.lorvinor.customer.utils.StringUtils
import yoda.analytics.Analytics

object UpsellAnalytics {
    /**
     * JvmStatic exposes each method as a static call for Java callers, with no INSTANCE needed.
     */
    @JvmStatic
    fun trackUpsellPromptDisplayed(
        categorySelected: String?,
        source: String,
        upsellCategory: String?,
        upsellCost: String?,
        strikeCost: String?
    ) {
        Analytics.trackEvent(
            "upsell_prompt_displayed",
            hashMapOf(
                "base_category" to StringUtils.toSafeString(categorySelected),
                "upsell_category" to StringUtils.toSafeString(upsellCategory),
                "promt_triggered_event" to source,
                "upselll_cost" to StringUtils.toSafeString(upsellCost),
                "striked_cost" to StringUtils.toSafeString(strikeCost)
            )
        )
    }

    @JvmStatic
    fun trackUpsellError(categorySelected: String?, source: String) {
        Analytics.trackEvent(
            "upsell_error",
            hashMapOf(
                "base_category" to StringUtils.toSafeString(categorySelected),
                "promt_triggered_event" to source
            )
        )
    }

    /**
     * The caller chooses the event name, and the attributes match trackUpsellPromptDisplayed.
     * Here, though, source comes before strikeCost, so positional calls must follow this order.
     */
    @JvmStatic
    fun trackUpsellEvent(
        event: String,
        categorySelected: String?,
        upsellCategory: String?,
        upsellCost: String?,
        source: String,
        strikeCost: String?
    ) {
        Analytics.trackEvent(
            event,
            hashMapOf(
                "base_category" to StringUtils.toSafeString(categorySelected),
                "upsell_category" to StringUtils.toSafeString(upsellCategory),
                "upselll_cost" to StringUtils.toSafeString(upsellCost),
                "striked_cost" to StringUtils.toSafeString(strikeCost),
                "promt_triggered_event" to source
            )
        )
    }

    @JvmStatic
    fun trackUpsellFareInfoClicked(upsellCategory: String?, source: String) {
        Analytics.trackEvent(
            "upsell_fare_info_clicked",
            hashMapOf(
                "upsell_category" to StringUtils.toSafeString(upsellCategory),
                "promt_triggered_event" to source
            )
        )
    }

    /**
     * All three arguments here, source included, are nullable and are wrapped, unlike the upsell
     * methods that pass source through unchanged.
     */
    @JvmStatic
    fun trackPricingApiResponse(status: String?, errorMessage: String?, source: String?) {
        Analytics.trackEvent(
            "pricing_api_response",
            hashMapOf(
                "status" to StringUtils.toSafeString(status),
                "error_message" to StringUtils.toSafeString(errorMessage),
                "source" to StringUtils.toSafeString(source)
            )
        )
    }

    @JvmStatic
    fun trackRetryPreCancelApiResponse(status: String?, errorMessage: String?) {
        Analytics.trackEvent(
            "retry_pre_cancel_api_response",
            hashMapOf(
                "status" to StringUtils.toSafeString(status),
                "error_message" to StringUtils.toSafeString(errorMessage)
            )
        )
    }

    /**
     * Sent with no attribute map at all, unlike the other methods here.
     */
    @JvmStatic
    fun trackUpsellStockoutDismiss() {
        Analytics.trackEvent("upsell_stockout_dismiss")
    }

    @JvmStatic
    fun trackUpsellStockoutRetry(categorySelected: String?) {
        Analytics.trackEvent(
            "upsell_stockout_retry",
            hashMapOf(
                "base_category" to StringUtils.toSafeString(categorySelected)
            )
        )
    }

    /**
     * Like stockout retry, acceptance records only base_category.
     */
    @JvmStatic
    fun trackUpsellAccept(categorySelected: String?) {
        Analytics.trackEvent(
            "upsell_accepted",
            hashMapOf(
                "base_category" to StringUtils.toSafeString(categorySelected)
            )
        )
    }

    /**
     * source is nullable here, so it is wrapped before being stored under promt_triggered_event,
     * unlike the other methods that send that key.
     */
    @JvmStatic
    fun trackUpsellSelect(upsellCategory: String?, source: String?) {
        Analytics.trackEvent(
            "upsell_selected",
            hashMapOf(
                "upsell_category" to StringUtils.toSafeString(upsellCategory),
                "promt_triggered_event" to StringUtils.toSafeString(source)
            )
        )
    }
}
