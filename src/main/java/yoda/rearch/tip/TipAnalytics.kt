/*
 * Sends the pre-trip tip screen events to Analytics, each carrying the screen source and the
 * package id, plus the tip amount for the continue-with-tip event. Package ids and amounts pass
 * through blankToNA before they go into the parameter map.
 */
package yoda.rearch.tip

import yoda.analytics.Analytics
import yoda.extensions.blankToNA

/**
 * Tipping State Analytics
 */
object TipAnalytics {
    @JvmStatic
    fun trackContinueWithTipAmount(source: String, packageId: String?, amount: String?) {
        // A new map is built on each call, so no event shares parameters with another.
        val paramMap = HashMap<String, String>()
        paramMap["source"] = source
        paramMap["package_id"] = packageId.blankToNA()
        paramMap["amount"] = amount.blankToNA()

        Analytics.trackEvent("continue_with_pre_tip_amount", paramMap)
    }

    @JvmStatic
    fun trackContinueWithoutTipAmount(source: String, packageId: String?) {
        val paramMap = HashMap<String, String>()
        paramMap["source"] = source
        paramMap["package_id"] = packageId.blankToNA()

        Analytics.trackEvent("continue_without_pre_tip_amount", paramMap)
    }

    @JvmStatic
    fun trackPreTipScreenDismissed(source: String, packageId: String?) {
        val paramMap = HashMap<String, String>()
        paramMap["source"] = source
        paramMap["package_id"] = packageId.blankToNA()

        Analytics.trackEvent("pre_tip_screen_dismissed", paramMap)
    }

    @JvmStatic
    fun trackPreTipScreenShown(source: String, packageId: String?) {
        val paramMap = HashMap<String, String>()
        paramMap["source"] = source
        paramMap["package_id"] = packageId.blankToNA()

        Analytics.trackEvent("pre_tip_screen_shown", paramMap)
    }
}
