/*
 * Sends the referral screens' analytics events through the shared Analytics.AnalyticsTracker, one
 * method per user action or page load, each with a fixed event name. Events that carry context put
 * it under a single "source" key in a new map.
 */
package yoda.ui.referral

import yoda.analytics.Analytics
import yoda.extensions.blankToNA

object ReferralAnalytics {

    fun trackCopyCodeClick() {
        Analytics.AnalyticsTracker.logEvent("copy_code_click")
    }

    fun trackContactSyncClick() {
        Analytics.AnalyticsTracker.logEvent("referral_contact_sync_find_and_invite_clicked")
    }

    fun trackKnowMoreClick() {
        Analytics.AnalyticsTracker.logEvent("refer_and_earn_know_more_clicked")
    }

    fun trackPageLoaded(source: String?) {
        val analyticsMap = HashMap<String, String>()
        // The nullable source goes through blankToNA, while the share methods send their non-null
        // argument unchanged.
        analyticsMap["source"] = blankToNA(source)
        Analytics.AnalyticsTracker.logEvent("refer_and_earn_page_loaded", analyticsMap)
    }

    fun trackSeeAllClick() {
        Analytics.AnalyticsTracker.logEvent("refer_and_earn_see_all")
    }

    fun trackShareClicked(source: String) {
        val analyticsMap = HashMap<String, String>()
        analyticsMap["source"] = source
        Analytics.AnalyticsTracker.logEvent("refer_and_earn_share_clicked", analyticsMap)
    }

    fun trackShareCodeVia(shareAppSelected: String) {
        val analyticsMap = HashMap<String, String>()
        // The chosen share app is logged under the same "source" key.
        analyticsMap["source"] = shareAppSelected
        Analytics.AnalyticsTracker.logEvent("refer_and_earn_share_code_via", analyticsMap)
    }

    fun trackYourInvitesPageLoaded() {
        Analytics.AnalyticsTracker.logEvent("your_invites_pageLoaded")
    }
}
