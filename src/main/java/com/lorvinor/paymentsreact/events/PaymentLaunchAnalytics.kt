package com.lorvinor.paymentsreact.events

import com.lorvinor.paymentsreact.appcontract.PaymentReactSdk

object PaymentLaunchAnalytics {

    /**
     * Does nothing when the SDK has no analytics callback; the event name is fixed.
     */
    fun reportLaunchData(data: java.util.HashMap<String, String>) {
        PaymentReactSdk.getAnalyticsCallback()?.onEvent("payment_sdk_launch_data", data)
    }
}
