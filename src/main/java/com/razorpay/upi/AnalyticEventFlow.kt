/*
 * Tracks one analytics flow, tagging every event logged through an instance with the same flow
 * reference id and with the name built from its AnalyticEvent and the action. logError and
 * logException wrap error details in a nested error map and log it as a failure through logEvent,
 * which hands each event to AnalyticsUtil.trackEvent. A flow that generates its own reference id
 * also asks AnalyticsUtil to post buffered data when it logs the end action, while a flow given an
 * id by the caller does not.
 */
package com.razorpay.upi

import java.util.Date
import java.util.HashMap

import org.json.JSONException

class AnalyticEventFlow(
    val event: AnalyticEvent,
    flowReferenceId: String? = null
) {
    // Flows that generate their own reference id post the collected data when they end
    private val postLog = flowReferenceId == null

    companion object {
        /**
         * Shared by all flows and read once when a flow is built, so it must be set before
         * construction. For example, c1 gives an id of the form c1_<current millis>.
         */
        var customerId: String = ""
    }

    val flowReferenceId: String = flowReferenceId ?: "${customerId}_${Date().time}"

    fun logException(event: String, exception: Throwable) {
        try {
            val errorProperties = HashMap<String, Any>().apply {
                put("code", "Exception")
                put("description", "Something went wrong. Please try again.")
                put("stackTrace", exception.stackTraceToString())
            }

            val properties = HashMap<String, Any>().apply {
                put("error", errorProperties)
            }

            logEvent(AnalyticsEventAction.failure, properties)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun logError(error: Error, rawData: String?) {
        try {
            val errorProperties = HashMap<String, Any>().apply {
                put("code", error.errorCode)
                put("description", error.errorDescription)
                // Missing optional fields become the text null or NA, so every key is always
                // present in the reported error map.
                put("exception", error.exception ?: "null")
                put("sdk_error_code", error.sdkErrorCode ?: "NA")
                put("sdk_error_description", error.sdkErrorDescription ?: "NA")
                put("raw_data", rawData ?: "NA")
            }

            val properties = HashMap<String, Any>().apply {
                put("error", errorProperties)
            }

            logEvent(AnalyticsEventAction.failure, properties)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun logEvent(action: AnalyticsEventAction, properties: HashMap<String, Any> = HashMap()) {
        listOf(AnalyticsEventAction.start, AnalyticsEventAction.end)
        // The flag is true only for VIEWED and CLICKED. It is written into the caller's map, so a
        // map reused across calls keeps the added keys.
        properties["ui"] = action == AnalyticsEventAction.VIEWED || action == AnalyticsEventAction.CLICKED

        // The ignore event stops here, after ui is set but before the id and timestamp are added
        // or anything is tracked.
        if (event == AnalyticEvent.ignore) return

        properties["flowReferenceId"] = flowReferenceId
        properties["timestampInMilliSec"] = Date().time.toString()

        AnalyticsUtil.trackEvent(event.eventName(action), properties)
        // postData itself does nothing until AnalyticsUtil has been initialised.
        if (postLog && action == AnalyticsEventAction.end) AnalyticsUtil.postData()

        event.eventName(action)
    }
}
