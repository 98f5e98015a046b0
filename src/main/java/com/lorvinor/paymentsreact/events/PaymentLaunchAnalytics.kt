package com.lorvinor.paymentsreact.events

import com.lorvinor.paymentsreact.appcontract.PaymentReactSdk

object PaymentLaunchAnalytics {

    /**
     * Does nothing when the SDK returns no build dependency; the event name is fixed.
     */
    fun reportLaunchData(data: java.util.HashMap<String, String>) {
        PaymentReactSdk.getBuildDependency()?.onEvent("payment_sdk_launch_data", data)
    }
}
