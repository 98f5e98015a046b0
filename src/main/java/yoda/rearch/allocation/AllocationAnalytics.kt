/*
 * Records custom-tip events for allocation. Each method passes a block to
 * AnalyticsEventTagger.withTimestampInfo, and inside it builds the attribute map, merges the
 * timestamp info into it with addTimestampInfo, and sends the map under a name taken from Events.
 */
package yoda.rearch.allocation

import com.lorvinor.customer.utils.StringUtils
import yoda.analytics.Analytics
import yoda.perf.AnalyticsEventTagger

class AllocationAnalyticsKt {

    fun trackCustomTipClicked(bookingId: String?) {
        // the event is sent once the timestamp details are available, with them added to its attributes
        AnalyticsEventTagger.withTimestampInfo { timestampInfo ->
            Analytics.trackEvent(
                Events.CUSTOM_TIP_CLICKED,
                hashMapOf("booking_id" to StringUtils.toSafeString(bookingId)).apply {
                    AnalyticsEventTagger.addTimestampInfo(this, timestampInfo)
                }
            )
        }
    }

    /**
     * The map is filled with indexed puts inside apply, so booking_id and tip_amount are already
     * in place before addTimestampInfo adds its entries.
     */
    fun trackCustomTipConfirmClicked(bookingId: String?, tipAmount: String?) {
        AnalyticsEventTagger.withTimestampInfo { timestampInfo ->
            Analytics.trackEvent(
                Events.CUSTOM_TIP_CONFIRM_CLICKED,
                hashMapOf<String, String>().apply {
                    this["booking_id"] = StringUtils.toSafeString(bookingId)
                    this["tip_amount"] = StringUtils.toSafeString(tipAmount)
                    AnalyticsEventTagger.addTimestampInfo(this, timestampInfo)
                }
            )
        }
    }

    /**
     * Event names are compile-time constants in a companion object, so Java code can read them as
     * Events.CUSTOM_TIP_CLICKED.
     */
    class Events {
        companion object {
            const val CUSTOM_TIP_CLICKED = "custom_tip_clicked"
            const val CUSTOM_TIP_CONFIRM_CLICKED = "custom_tip_confirm_clicked"
        }
    }

    class Attributes {
        companion object
    }
}
