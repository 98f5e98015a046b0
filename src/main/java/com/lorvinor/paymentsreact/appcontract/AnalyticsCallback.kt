/*
 * Lets the SDK report named analytics events with string attributes.
 */
package com.lorvinor.paymentsreact.appcontract

interface AnalyticsCallback {
    fun onEvent(eventName: String, attributes: HashMap<String, String>)
}
