/*
 * Sends analytics events about fetching and linking UPI accounts through Analytics.trackEvent,
 * with event names held in AccountLinkKeys and parameter keys in ResultKeys. trackPerformance
 * hands its work to AnalyticsEventTagger.tagEvent, which supplies a timestamp pair that is merged
 * into the params before the event is sent. trackResult sends its event straight away with only
 * the success flag.
 */
package yoda.payment

import yoda.analytics.Analytics
import yoda.perf.AnalyticsEventTagger

/*
 * ============================================================================
 * PaymentAnalytics
 * ============================================================================
 * Tracks linked UPI account events with analytics.
 * ============================================================================
 */
object PaymentAnalytics {
    private object AccountLinkKeys {
        val fetchAction: String = "fetch_linked_turbo_account"
        val statusKey: String = "upi_account_link_status"
    }

    fun trackPerformance(isSuccess: Boolean, message: String) {
        AnalyticsEventTagger.tagEvent { timestampInfo: Pair<String, String> ->
            val params = hashMapOf<String, String>(
                ResultKeys.successKey to isSuccess.toString(),
                ResultKeys.messageKey to message
            )
            AnalyticsEventTagger.addTimestampInfo(params, timestampInfo)
            Analytics.trackEvent(AccountLinkKeys.fetchAction, params)
        }
    }

    fun trackResult(isSuccess: Boolean) {
        val params = hashMapOf<String, String>(
            ResultKeys.successKey to isSuccess.toString()
        )
        // The success flag is sent as the string "true" or "false", from Boolean.toString.
        Analytics.trackEvent(AccountLinkKeys.statusKey, params)
    }

    private object ResultKeys {
        val successKey: String = "success"
        val messageKey: String = "message"
    }
}
