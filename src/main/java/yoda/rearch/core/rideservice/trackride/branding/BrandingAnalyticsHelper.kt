/*
 * Turns ride-tracking branding interactions (icon strip scrolls, engagement comm cards, know-more
 * CTA clicks) into string-valued property maps and sends each to Analytics under a fixed event
 * name. The three functions share no state and need no call order; text values pass through
 * blankToNA, and numbers and flags are sent as their toString form.
 */
package yoda.rearch.core.rideservice.trackride.branding

import yoda.analytics.Analytics
import yoda.extensions.blankToNA

/**
 * The functions sit in the companion object, so callers use them without creating an instance.
 */
class BrandingAnalyticsHelper {
    companion object {
        /**
         *  To track scrolling of the rider branding icons.
         */

        fun trackIconsScroll(
            bookingId: String?,
            bookingState: String?,
            latitude: String,
            longitude: String,
            lastVisibleItem: Int,
            totalItems: Int,
            isScrolledTillLast: Boolean,
            isCTALinkPresent: Boolean
        ) {
            // Every value is a String, e.g. lastVisibleItem 4 becomes "4" and isScrolledTillLast
            // true becomes "true".
            val map = hashMapOf(
                "booking_id" to bookingId.blankToNA(),
                "state" to bookingState.blankToNA(),
                "user_lat" to latitude.blankToNA(),
                "user_lng" to longitude.blankToNA(),
                "lastVisibleItem" to lastVisibleItem.toString(),
                "totalItems" to totalItems.toString(),
                "scroll_till_last" to isScrolledTillLast.toString(),
                "isCTALinkPresent" to isCTALinkPresent.toString()
            )
            // Event names differ in capitalization across functions, so dashboards must match each
            // name exactly.
            Analytics.trackEvent("Track_ride_icons_scroll", map)
        }

        /**
         * To track engagement comm and basic engagement comm cards
         * */

        fun trackEnggComm(
            bookingId: String?,
            bookingState: String?,
            isNested: Boolean,
            text: String?,
            latitude: String,
            longitude: String,
            isExpandedViewShown: Boolean
        ) {
            // isNested picks the type: true sends "branding_comm", false sends "base_text";
            // isExpandedViewShown is reported under the key icon_sets_shown.
            val map = hashMapOf(
                "booking_id" to bookingId.blankToNA(),
                "type" to if (isNested) "branding_comm" else "base_text",
                "state" to bookingState.blankToNA(),
                "text_body" to text.blankToNA(),
                "user_lat" to latitude.blankToNA(),
                "user_lng" to longitude.blankToNA(),
                "icon_sets_shown" to isExpandedViewShown.toString()
            )
            Analytics.trackEvent("track_ride_engg_comm", map)
        }

        /**
         * To track CTA click in know more section in engagement comm card.
         */
        fun trackKnowMoreCtaClicked(
            bookingId: String,
            bookingState: String,
            latitude: String,
            longitude: String,
            url: String
        ) {
            // cta_link is the only value here not passed through blankToNA, so an empty url is
            // sent unchanged.
            val map = hashMapOf(
                "booking_id" to bookingId.blankToNA(),
                "state" to bookingState.blankToNA(),
                "user_lat" to latitude.blankToNA(),
                "user_lng" to longitude.blankToNA(),
                "cta_link" to url
            )
            Analytics.trackEvent("Track_ride_know_more_CTA_clicked", map)
        }
    }

}
