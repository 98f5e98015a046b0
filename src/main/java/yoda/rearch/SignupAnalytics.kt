/*
 * Sends signup-screen events through Analytics.trackEvent, turning nullable arguments into string
 * attributes before sending.
 */
package yoda.rearch

import com.lorvinor.customer.utils.StringUtils
import yoda.analytics.Analytics

object SignupAnalytics {

    @JvmStatic
    fun trackSignupDetailsScreenShown(textShown: String?) {
        Analytics.trackEvent(
            "signup_details_screen_shown",
            hashMapOf("text_shown" to StringUtils.toSafeString(textShown))
        )
    }

    @JvmStatic
    fun trackNameEmailAutosuggestClicked(name: String?, email: String?) {
        // Only null counts as not suggested, so an empty name or email is still reported as "yes",
        // and the name and email values themselves are never sent.
        Analytics.trackEvent(
            "signup_name_email_autosuggest_clicked",
            hashMapOf(
                "name_suggested" to if (name == null) "no" else "yes",
                "email_suggested" to if (email == null) "no" else "yes"
            )
        )
    }

    @JvmStatic
    fun trackNameEmailAutosuggestShown() {
        Analytics.trackEvent("signup_name_email_autosuggest_shown")
    }
}
