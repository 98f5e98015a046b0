package com.lorvinor.externaleventsdk.appsflyer

import android.content.Context
import android.net.Uri

internal interface AppsFlyerDependency {
    /**
     * isEnabled and getAppsFlyerUid are read only once, during initialize().
     */
    fun getContext(): Context?
    fun getAppsFlyerUid(): String?
    fun handleDeferredDeepLink(uri: Uri, isDeferred: Boolean)
    fun isEnabled(): Boolean
    fun log(tag: String, msgBlock: () -> String)
    fun updateAppsFlyerId(appsFlyerUID: String)
}
