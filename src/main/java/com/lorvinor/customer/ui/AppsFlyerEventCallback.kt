/*
 * Turns an AppsFlyer result into analytics logging. A success with a valid event name goes to
 * Firebase. A failure is logged through the fragment's branch-failure path.
 */
package com.lorvinor.customer.ui

import yoda.analytics.FireBaseAnalytics
import yoda.extensions.StringUtils

internal class AppsFlyerEventCallback(
    private val fragment: SelfServeFragment,
    private val eventName: String
) : (Boolean, String?, Map<String, String>?) -> Unit {
    override fun invoke(success: Boolean, eventNameValue: String?, params: Map<String, String>?) {
        // A null params map becomes an empty map before tracking.
        trackAppsFlyerEvent(success, eventNameValue, params ?: emptyMap())
    }

    fun trackAppsFlyerEvent(success: Boolean, eventNameValue: String?, params: Map<String, String>) {
        when {
            success -> {
                if (StringUtils.isValid(eventNameValue)) {
                    FireBaseAnalytics.logEventWithParams(eventNameValue, params)
                }
            }
            // The failure log uses the constructor's eventName, not the returned eventNameValue.
            !success -> SelfServeFragment.logBranchFailureFrom(fragment, eventName, "AppsFlyer EventNameEmpty")
        }
    }
}
