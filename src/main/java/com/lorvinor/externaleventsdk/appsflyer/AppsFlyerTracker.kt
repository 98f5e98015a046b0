/*
 * Backend that AppsFlyerManager initializes once, then asks for its UID and sends named events
 * with optional string attributes.
 */
package com.lorvinor.externaleventsdk.appsflyer

import android.content.Context

internal interface AppsFlyerTracker {
    abstract fun trackEvent(eventName: String, eventValue: Map<String, String>?)
    abstract fun initialize(
        appsFlyerDevAPIKey: String,
        hashedUserId: String?,
        context: Context
    )
    abstract fun getAppsFlyerUid(): String?
}
