// Stand-in for MoEAnalyticsHelper of the MoEngage SDK. Events go to the MoEngage servers, which the
// JVM host cannot reach: an event is checked and then dropped.
package com.moengage.core.analytics

import android.content.Context
import com.moengage.core.Properties

object MoEAnalyticsHelper {

    fun trackEvent(context: Context, eventName: String, properties: Properties) {
        require(eventName.isNotBlank()) { "Event name must not be blank" }
    }
}
