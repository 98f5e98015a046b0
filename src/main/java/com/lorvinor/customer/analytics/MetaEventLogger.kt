/*
 * Forwards events to the Facebook AppEventsLogger, but only names that MetaEvents.isTracked
 * accepts. The name is logged through logIfDogfood before that check. The sender then merges the
 * caller's attributes with device details into a Bundle of strings.
 */
package com.lorvinor.customer.analytics

import android.os.Bundle
import com.facebook.appevents.AppEventsLogger
import com.lorvinor.connect.Extension.isDebugEnabled
import com.lorvinor.customer.app.OlaApp
import com.lorvinor.customer.utils.FingerprintUtil
import com.lorvinor.paymentsreact.extension.logIfDogfood
import yoda.rearch.meta.MetaEvents

object MetaEventLogger {

    /**
     * Logs a Meta (Facebook) event.
     *
     * @param identifier The name of the event to log.
     * @param attributes Key-value pairs to enrich the event.
     */
    fun logMetaEvent(identifier: String, attributes: Map<String, String>?) {
        logIfDogfood("Meta_events", identifier)
        if(MetaEvents.isTracked(identifier))
            sendMetaEvent(identifier, attributes)

    }


    private fun sendMetaEvent(identifier: String?, attributes: Map<String, String>?) {
        identifier?.let { logIfDogfood("Meta_tag", it) }
        val attributeMap: HashMap<String, String> = HashMap<String, String>()
        attributes?.let {
            attributeMap.putAll(it)
        }
        // Device details are added after the caller's attributes, so they replace any caller entry
        // with the same key.
        attributeMap.putAll(FingerprintUtil.buildDeviceDetails())

        val bundle = Bundle().apply {
            attributeMap.forEach { putString(it.key, it.value) }
        }

        // A new logger is created for each event from the application context.
        AppEventsLogger.newLogger(OlaApp.sContext)
            .logEvent(identifier, bundle)

        // Debug builds also log the name and the full merged attribute map.
        if (isDebugEnabled()) {
            val eventName = "event name: $identifier"
            val attributeMapInfo = "\nattributes: $attributeMap"
            logIfDogfood("Meta_events", (eventName + attributeMapInfo))
        }
    }
}
