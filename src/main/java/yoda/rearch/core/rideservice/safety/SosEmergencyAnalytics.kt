/*
 * Logs two safety-screen events through Analytics, using static methods on the companion object
 * that are exposed to Java via JvmStatic and keep no state. The accessibility event sends both of
 * its booleans in text form.
 */
package yoda.rearch.core.rideservice.safety

import yoda.analytics.Analytics

class SosEmergencyAnalytics {
    companion object {
        @JvmStatic
        fun trackAccessibilityState(
            state: Boolean,
            voiceOverEnabled: Boolean
        ) {
            val accessibilityEnabledData = hashMapOf(
                "is_accessibility_enabled" to state.toString(),
                "is_voice_over_enabled" to voiceOverEnabled.toString()
            )
            Analytics.logEvent("accessibility_state", accessibilityEnabledData)
        }

        @JvmStatic
        fun trackSupportScreenClicked() {
            Analytics.logEvent("safety_get_support_screen_clicked")
        }
    }
}
