/*
 * Sends email-verification analytics events through Analytics.trackEvent. The screen-shown event
 * carries no parameters. The resend, support-number and success events each attach the caller's
 * count, passed as a String, under the single key "attempt_count".
 */
package yoda.rearch.emailVerification

import yoda.analytics.Analytics

object EmailAnalytics {

    fun logVerificationScreenShown() {
        Analytics.trackEvent(
            "email_verification_screen_shown"
        )
    }

    fun logResendEmailClicked(count: String) {
        Analytics.trackEvent(
            "resend_email_clicked",
            mutableMapOf(
                "attempt_count" to count
            )
        )
    }

    fun logSupportNumberClicked(count: String) {
        Analytics.trackEvent(
            "support_number_clicked",
            mutableMapOf(
                "attempt_count" to count
            )
        )
    }

    fun logAuthenticationSuccess(count: String) {
        Analytics.trackEvent(
            "email_authentication_success",
            mutableMapOf(
                "attempt_count" to count
            )
        )
    }
}
