package com.razorpay

import android.util.Log
import java.util.UUID
import org.json.JSONObject

/**
 * The checkout's analytics: events are queued with their properties and a timestamp, and
 * postData hands the queue over (to the log) and empties it. The local order id ties the events
 * of one checkout session together.
 */
object AnalyticsUtil {
    private const val TAG = "RzpCheckoutAnalytics"
    private val queue = ArrayList<JSONObject>()
    private var localOrderId: String? = null

    fun getLocalOrderId(): String {
        return localOrderId ?: UUID.randomUUID().toString().also { localOrderId = it }
    }

    fun trackEvent(event: AnalyticsEvent, properties: Map<String, Any?>? = null) {
        val json = JSONObject()
        json.put("event", event.eventName)
        json.put("local_order_id", getLocalOrderId())
        json.put("timestamp", System.currentTimeMillis())
        json.put("properties", JSONObject(properties?.filterValues { it != null } ?: emptyMap<String, Any>()))
        synchronized(queue) { queue.add(json) }
    }

    /** Events the UPI SDK built itself, keyed by name. */
    fun trackEvents(events: HashMap<String, Any>) {
        synchronized(queue) {
            for ((name, properties) in events) {
                queue.add(JSONObject().put("event", name).put("local_order_id", getLocalOrderId())
                    .put("timestamp", System.currentTimeMillis()).put("properties", properties))
            }
        }
    }

    fun postData() {
        val events = synchronized(queue) { ArrayList(queue).also { queue.clear() } }
        for (event in events) Log.d(TAG, event.toString())
    }
}
