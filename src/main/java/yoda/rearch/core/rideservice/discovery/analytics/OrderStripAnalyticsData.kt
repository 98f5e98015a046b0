/*
 * Holds one order's fields, which Gson serializes for the strip display event.
 */
package yoda.rearch.core.rideservice.discovery.analytics

data class OrderStripAnalyticsData(
    val bookingId: String?,
    val tenant: String?,
    val state: String?
)
