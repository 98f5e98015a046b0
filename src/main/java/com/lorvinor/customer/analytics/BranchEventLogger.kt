/*
 * Sends named events to the Branch SDK, either only when BranchEventFilter allows the name or
 * unconditionally. Both paths end in one private sender that merges the caller's attributes with
 * device fingerprint fields, copies them onto a BranchEvent as custom data and logs it against the
 * application context.
 */
package com.lorvinor.customer.analytics

import android.util.Log
import com.lorvinor.customer.app.OlaApp
import com.lorvinor.customer.utils.FingerprintUtil
import com.lorvinor.paymentsreact.extension.isPreProd
import io.branch.referral.util.BranchEvent
import yoda.rearch.analytics.branch.BranchEventFilter
import yoda.utils.ObjectsUtils

object BranchEventLogger {

    fun logEvent(identifier: String) {
        // Passes no caller attributes, so only the fingerprint fields are sent.
        logFilteredEvent(identifier, null as Map<String, String>?)
    }

    fun logFilteredEvent(identifier: String, map: Map<String, String>? = null) {
        if (BranchEventFilter.isAllowed(identifier)) {
            sendEvent(identifier, map)
        }
    }

    fun logEventUnconditional(identifier: String, attributes: Map<String, String>?) {
        sendEvent(identifier, attributes)
    }


    private fun sendEvent(identifier: String, attributes: Map<String, String>?) {
        val attributeMap: HashMap<String, String> = HashMap<String, String>()
        attributes?.let { attributeMap.putAll(it) }
        // Fingerprint fields go in last, so they overwrite any caller entry with the same key.
        attributeMap.putAll(FingerprintUtil.buildFingerprint(OlaApp.sContext))

        val branchEvent = BranchEvent(identifier)
            attributeMap.forEach { (key, value) ->
                branchEvent.addCustomDataProperty(key, value)
        }

        // A non-empty user_type value also becomes the customer event alias.
        if (attributeMap.containsKey("user_type") && ObjectsUtils.isNotEmpty(attributeMap["user_type"])) {
            branchEvent.setCustomerEventAlias(attributeMap["user_type"].toString())
        }
        branchEvent.logEvent(OlaApp.sContext)

        if (isPreProd()) {
            val eventName = " event name : $identifier"
            val attributeMapInfo = " \n attributes : $attributeMap"
            Log.e("branch_events : ", eventName + attributeMapInfo)
        }
    }
}
