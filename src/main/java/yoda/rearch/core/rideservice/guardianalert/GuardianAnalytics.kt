/*
 * Logs the guardian alert's analytics events, one fixed event name for each call, through
 * Analytics.logEvent with no extra parameters.
 */
package yoda.rearch.core.rideservice.guardianalert

import yoda.analytics.Analytics

object GuardianAnalytics {

	fun sendGuardianAppAlertEvent() {
		Analytics.logEvent("guardian_app_alert")
	}

	fun sendUnsafeFeedbackEvent() {
		Analytics.logEvent("guardian_feedback_unsafe")
	}

	fun sendSafeFeedbackEvent() {
		Analytics.logEvent("guardian_feedback_safe")
	}

	fun sendSosGuardianEvent() {
		Analytics.logEvent("sos_guardian")
	}
}
