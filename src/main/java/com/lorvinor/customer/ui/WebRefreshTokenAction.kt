/*
 * Logs a web_refresh_token event with the fragment's success params. It then reads the current
 * session id from the app's auth store and sends it to the web page through the fragment.
 */
package com.lorvinor.customer.ui

import com.lorvinor.customer.app.OlaApp
import yoda.analytics.Analytics

internal class WebRefreshTokenAction(private val fragment: SelfServeFragment) : () -> Unit {
    override fun invoke() {
        val params: MutableMap<String, String> = SelfServeFragment.getSuccessParamsFrom(fragment)
        Analytics.AnalyticsTracker.trackEvent(
            "web_refresh_token",
            params
        )
        val olaApp: OlaApp = OlaApp.appContext as OlaApp
        val accessToken: String = olaApp.getAuthManager().getStore().getSessionId()
        SelfServeFragment.sendTokenToWebFrom(fragment, accessToken)
    }
}
