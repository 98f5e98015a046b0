/*
 * Records three chat analytics events (a received message, a sent message and a chat screen
 * launch) by filling a new string map and passing it to Analytics.trackEvent under a fixed event
 * name. Every nullable input goes through blankToNA before it is stored, so no map value is null.
 * Both message events also carry a type derived from the suggestion id by typeOf. All three add
 * the same fixed user_type.
 */
package yoda.rearch.core.rideservice.trackride.chat.events

import yoda.analytics.Analytics
import yoda.extensions.blankToNA

class ChatAnalyticsHelper {

    companion object {
        fun logMessageReceived(
            message: String?,
            suggestionId: String?,
            source: String?,
            bookingId: String?,
            bookingStatus: String?,
            crn: String?
        ) {
            Analytics.trackEvent(
                "chat_message_received", hashMapOf<String, String>().apply {
                    put("text_body", message.blankToNA())
                    // typeOf returns "custom" when suggestionId is null or blank and "auto_reply"
                    // otherwise, so an id of "s1" is logged as auto_reply.
                    put("type", typeOf(suggestionId))
                    put("source", source.blankToNA())
                    put("booking_id", bookingId.blankToNA())
                    put("booking_status", bookingStatus.blankToNA())
                    put("user_type", "customer".blankToNA())
                    put("crn", crn.blankToNA())
                }
            )
        }

        @JvmStatic
        fun trackMessageSent(
            source: String?,
            message: String?,
            suggestionId: String?,
            bookingId: String?,
            bookingStatus: String?,
            crn: String?
        ) {
            Analytics.trackEvent(
                "chat_message_sent", hashMapOf<String, String>().apply {
                    put("source", source.blankToNA())
                    put("text_body", message.blankToNA())
                    put("type", typeOf(suggestionId))
                    put("booking_id", bookingId.blankToNA())
                    put("booking_status", bookingStatus.blankToNA())
                    put("user_type", "customer".blankToNA())
                    put("crn", crn.blankToNA())
                }
            )
        }

        fun logChatLaunched(
            source: String?,
            bookingId: String?,
            bookingStatus: String?,
            crn: String?
        ) {
            Analytics.trackEvent(
                "chat_screen_launched", hashMapOf<String, String>().apply {
                    put("source", source.blankToNA())
                    put("booking_id", bookingId.blankToNA())
                    put("booking_status", bookingStatus.blankToNA())
                    put("user_type", "customer".blankToNA())
                    put("crn", crn.blankToNA())
                }
            )
        }
    }

}
