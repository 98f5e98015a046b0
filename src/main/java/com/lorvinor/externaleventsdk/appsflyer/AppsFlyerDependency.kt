package com.lorvinor.externaleventsdk.appsflyer

import android.content.Context
import android.net.Uri

internal interface AppsFlyerDependency {
    /**
     * isEnabled and appsFlyerUid are read only once, during initialize().
     */
    val context: Context?
    val appsFlyerUid: String?
    fun handleDeferredDeepLink(uri: Uri, isDeferred: Boolean)
    val isEnabled: Boolean;
    fun log(tag: String, msgBlock: () -> String)
    fun setCustomerUserId(appsFlyerUID: String)
}
