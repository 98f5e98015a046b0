/*
 * Logs order-strip events through Analytics. Clicks and scrolls carry one order's booking id,
 * tenant, state and rank. A removal carries no parameters, and a display event covers every order
 * in the strip at once.
 */
package yoda.rearch.core.rideservice.discovery.analytics

import com.google.gson.Gson
import yoda.analytics.Analytics
import yoda.extensions.blankToNA

class OrderStripAnalytics {

    fun trackOrderStripClicked(
        bookingId: String?,
        tenant: String?,
        state: String?,
        rank: String?
    ) {
        val events = mutableMapOf<String, String>()
        events["booking_id"] = bookingId.blankToNA()
        events["tenant"] = tenant.blankToNA()
        events["state"] = state.blankToNA()
        events["rank"] = rank.blankToNA()

        Analytics.logEvent("track_order_strip_clicked", events)
    }

    fun trackOrderStripRemoved() {
        Analytics.logEvent("track_order_strip_removed")
    }

    fun trackOrderStripScrolled(
        bookingId: String?,
        tenant: String?,
        state: String?,
        rank: String?
    ) {
        val events = mutableMapOf<String, String>()
        events["booking_id"] = bookingId.blankToNA()
        events["tenant"] = tenant.blankToNA()
        events["state"] = state.blankToNA()
        events["rank"] = rank.blankToNA()
        Analytics.logEvent("track_order_strip_scrolled", events)
    }

    fun trackOrderStripDisplayed(
        data: ArrayList<OrderStripAnalyticsData>
    ) {
        // The whole list becomes one Gson JSON string. For two orders, size is "2" and order_data
        // is a JSON array of two objects with bookingId, tenant and state; Gson's defaults leave
        // out null fields.
        val eventMap = hashMapOf(
            "order_data" to data.let { Gson().toJson(data) },
            "size" to data.size.toString()
        )
        Analytics.logEvent("track_order_strip_displayed", eventMap)
    }
}
