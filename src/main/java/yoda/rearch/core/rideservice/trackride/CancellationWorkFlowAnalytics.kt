/*
 * Logs analytics events for the ride cancellation flow. Each method builds a string map inside the
 * callback passed to AnalyticsEventTagger.tagEvent, adds the supplied timing info with putPair,
 * then logs it through Analytics.logEvent under a fixed event name. The sealed classes supply the
 * label strings sent as parameter values. The companion's screenFor maps cancel UI states onto
 * those screens. The class keeps no state of its own, so calls can come in any order.
 */
package yoda.rearch.core.rideservice.trackride

import com.lorvinor.composeui.models.cancel.CancelScreenState
import yoda.analytics.Analytics
import yoda.extensions.blankToNA
import yoda.perf.AnalyticsEventTagger

class CancellationWorkFlowAnalytics {

    /**
     * For example, trackAction("x", CancelAction, null) logs trip_details_action_clicked with
     * source "x", action "cancel", and screen set to whatever blankToNA yields for null.
     */
    internal fun trackAction(
        source: String,
        action: CancellationAction,
        screen: CancellationScreen?
    ) {
        // Logging happens inside the callback, so the map includes the timing entries before the
        // event is logged.
        AnalyticsEventTagger.instance.tagEvent { timestampInfo ->
            HashMap<String, String>().apply {
                put("source", source)
                put("action", action.label)
                // The screen is optional, so this parameter is always present even when no screen
                // is given.
                put("screen", screen?.label.blankToNA())
                AnalyticsEventTagger.putPair(this, timestampInfo)
                Analytics.logEvent("trip_details_action_clicked", this)
            }
        }
    }

    internal fun trackDetailsClicked(source: String) {
        AnalyticsEventTagger.instance.tagEvent { timestampInfo ->
            HashMap<String, String>().apply {
                put("source", source)
                AnalyticsEventTagger.putPair(this, timestampInfo)
                Analytics.logEvent("trip_details_clicked", this)
            }
        }
    }

    internal fun trackDetailsShown(source: String) {
        AnalyticsEventTagger.instance.tagEvent { timestampInfo ->
            HashMap<String, String>().apply {
                put("source", source)
                AnalyticsEventTagger.putPair(this, timestampInfo)
                Analytics.logEvent("trip_details_shown", this)
            }
        }
    }

    internal fun trackCancelReason(source: String, reason: String?) {
        AnalyticsEventTagger.instance.tagEvent { timestampInfo ->
            HashMap<String, String>().apply {
                put("source", source)
                put("reason", reason.blankToNA())
                AnalyticsEventTagger.putPair(this, timestampInfo)
                Analytics.logEvent("ride_cancel_reason_clicked", this)
            }
        }
    }

    /**
     * Unlike the other methods, this one puts no screen label in the map. Instead the screen picks
     * the event name, and the when branches over all four screen objects.
     */
    fun trackScreenShown(source: String, screen: CancellationScreen) {
        AnalyticsEventTagger.instance.tagEvent { timestampInfo ->
            HashMap<String, String>().apply {
                put("source", source)
                AnalyticsEventTagger.putPair(this, timestampInfo)
                when (screen) {
                    CancellationScreen.TripDetailScreen ->
                        Analytics.logEvent("trip_details_screen_shown", this)
                    CancellationScreen.ReasonScreen ->
                        Analytics.logEvent("trip_details_cancel_reasons_screen_shown", this)
                    CancellationScreen.ConfirmationScreen ->
                        Analytics.logEvent("trip_details_cancel_confirm_screen_shown", this)
                    CancellationScreen.CustomReasonsScreen ->
                        Analytics.logEvent("trip_details_custom_cancel_reasons_screen_shown", this)
                }
            }
        }
    }

    /**
     * Each label becomes the "action" value in trackAction's event.
     */
    sealed class CancellationAction(val label: String) {
        object ReallotAction : CancellationAction("reallot")
        object ContinueAction : CancellationAction("continue")
        object CancelAction : CancellationAction("cancel")
        object BackAction : CancellationAction("back")
        object CloseAction : CancellationAction("close")
        object OutsideClickAction : CancellationAction("outside_click")
    }

    /**
     * These labels are used only as trackAction's "screen" value. trackScreenShown encodes the
     * screen in the event name instead.
     */
    sealed class CancellationScreen (val label: String) {
        object TripDetailScreen: CancellationScreen("trip_detail")
        object ReasonScreen: CancellationScreen("cancel_reason")
        object CustomReasonsScreen: CancellationScreen("cancel_custom_reasons")
        object ConfirmationScreen: CancellationScreen("cancel_confirmation")
    }

    /**
     * screenFor is an extension declared in the companion, so code outside this class must import
     * it to call it. Its null result fits trackAction's nullable screen parameter directly.
     */
    companion object {
        // Maps a cancel flow UI state to the screen reported in analytics, or null if untracked.
        fun CancelScreenState.screenFor(): CancellationScreen? =
            when(this) {
                is CancelScreenState.TripDetailState -> CancellationScreen.TripDetailScreen
                is CancelScreenState.PreCancelState -> CancellationScreen.ReasonScreen
                is CancelScreenState.CancelDetailState -> CancellationScreen.ConfirmationScreen
                is CancelScreenState.CustomReasonState -> CancellationScreen.CustomReasonsScreen
                else -> null
            }
    }
}
