/*
 * Sends the no-GPS feature's analytics events through Analytics.trackEvent, with one method per
 * event name. Some methods send only the name, and others attach a small map of string attributes.
 * trackFlowEnabled and trackSosEmergencyClick instead build and send their event inside
 * AnalyticsEventTagger.tagEvent, whose callback supplies timestamp info that putPair merges into
 * the same map first. Every method is @JvmStatic, so Java callers can invoke it on the object
 * without going through INSTANCE.
 */
package yoda.nogps

import com.lorvinor.customer.utils.StringUtils
import yoda.analytics.Analytics
import yoda.perf.AnalyticsEventTagger

object NoGpsAnalytics {

    /**
     * The blocker dialog fires this right after it posts its pickup_manual action.
     */
    @JvmStatic
    fun trackManualPickup() {
        Analytics.trackEvent(
            "no_gps_blocker_manual_pickup"
        )
    }

    @JvmStatic
    fun trackSearchBack() {
        Analytics.trackEvent(
            "no_gps_blocker_search_back"
        )
    }

    @JvmStatic
    fun trackSearchPickup() {
        Analytics.trackEvent(
            "no_gps_blocker_search_pickup"
        )
    }

    /**
     * The blocker dialog passes whether its deep-link landing page equals offline_auto, ignoring
     * case.
     */
    @JvmStatic
    fun trackShown(isAutoOfflineDeeplinkFlow: Boolean) {
        val map = hashMapOf(
            "auto_offline_deeplink_flow" to StringUtils.booleanString(isAutoOfflineDeeplinkFlow)
        )

        Analytics.trackEvent(
            "no_gps_blocker_shown",
            map
        )
    }

    /**
     * Sent only after a suggestion with nonzero coordinates is chosen, just before the dialog
     * dismisses itself.
     */
    @JvmStatic
    fun trackSuggestedPickup() {
        Analytics.trackEvent(
            "no_gps_blocker_suggested_pickup"
        )
    }

    @JvmStatic
    fun trackFlowTriggered(flowType: String?) {
        val map = hashMapOf(
            "flow_type" to StringUtils.safeString(flowType)
        )

        Analytics.trackEvent(
            "no_gps_flow_triggered", map
        )
    }

    @JvmStatic
    fun trackFlowEnabled(flowEnabled: Boolean) {
        // Building and tracking happen only inside the tagEvent callback, so the event is sent
        // when AnalyticsEventTagger invokes it, not necessarily before this method returns.
        AnalyticsEventTagger.tagEvent { timestampInfo ->
            val hashMap = hashMapOf(
                "flow_enabled" to StringUtils.booleanString(flowEnabled)
            )
            AnalyticsEventTagger.putPair(hashMap, timestampInfo)
            Analytics.trackEvent(
                "no_gps_flow_enabled", hashMap
            )
        }
    }

    @JvmStatic
    fun trackForceDefaultFlow(flowType: String?) {
        val map = hashMapOf(
            "actual_flow_type" to StringUtils.safeString(flowType)
        )

        Analytics.trackEvent(
            "no_gps_force_default_flow", map
        )
    }

    @JvmStatic
    fun trackNudgeAction(flowType: String?) {
        val map = hashMapOf(
            "flow_type" to StringUtils.safeString(flowType)
        )

        Analytics.trackEvent(
            "no_gps_nudge_action", map
        )
    }

    /**
     * The blocker dialog calls this with FlowType.BLOCKER.type and the screen name blocker each
     * time it configures its views.
     */
    @JvmStatic
    fun trackNudgeShown(
        flowType: String?,
        screen: String?,
    ) {
        val map = hashMapOf(
            "flow_type" to StringUtils.safeString(flowType),
            "screen" to StringUtils.safeString(screen)
        )

        Analytics.trackEvent(
            "no_gps_nudge_shown",
            map
        )
    }

    /**
     * Unlike trackSosSafetyClick, this event also carries the tagger's timestamp pairs next to the
     * screen attribute.
     */
    @JvmStatic
    fun trackSosEmergencyClick(screen: String?) {
        AnalyticsEventTagger.tagEvent { timestampInfo ->
            val hashMap = hashMapOf(
                "screen" to StringUtils.safeString(screen)
            )
            AnalyticsEventTagger.putPair(hashMap, timestampInfo)
            Analytics.trackEvent(
                "no_gps_sos_emergency_click",
                hashMap
            )
        }
    }

    @JvmStatic
    fun trackSosSafetyClick(screen: String?) {
        val hashMap = hashMapOf(
            "screen" to StringUtils.safeString(screen)
        )

        Analytics.trackEvent(
            "no_gps_sos_safety_click", hashMap
        )
    }

    /**
     * Sent when a tapped suggestion has latitude or longitude exactly 0.0, in which case the
     * dialog posts no selection.
     */
    @JvmStatic
    fun trackSuggestedItemEmpty() {
        Analytics.trackEvent(
            "no_gps_suggested_pickup_item_empty"
        )
    }

    @JvmStatic
    fun trackSuggestionsFailure() {
        Analytics.trackEvent(
            "pickup_suggestions_failure"
        )
    }

    @JvmStatic
    fun trackSuggestionsSuccess() {
        Analytics.trackEvent(
            "pickup_suggestions_success"
        )
    }
}
