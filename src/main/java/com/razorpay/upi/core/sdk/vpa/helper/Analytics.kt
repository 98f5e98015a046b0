/*
 * Builds event payload maps for VPA availability checks, each tagged with the customer reference
 * from InitData.
 */
package com.razorpay.upi.core.sdk.vpa.helper

import com.razorpay.upi.core.sdk.datastore.base.InitData

internal object Analytics {

    fun getCheckVPAAvailabilityStartHashMap(vpa: String): HashMap<String, Any?> {
        val eventData = HashMap<String, Any?>()
        eventData["customer_id"] = InitData.getCustomerReference()
        eventData["vpa"] = vpa
        return eventData
    }

    fun getCheckVPAAvailabilitySuccessHashMap(
        vpa: String,
        available: Boolean?,
        vpaSuggestions: List<String>?
    ): HashMap<String, Any?> {
        val eventData = HashMap<String, Any?>()
        eventData["customer_id"] = InitData.getCustomerReference()
        eventData["vpa"] = vpa
        // A null result is stored as the string "null", because toString works on a nullable
        // receiver.
        eventData["available"] = available.toString()

        // Null or empty suggestions become an empty string; otherwise the list itself is stored.
        eventData["vpa_suggestion"] = if (vpaSuggestions.isNullOrEmpty()) "" else vpaSuggestions

        return eventData
    }
}
