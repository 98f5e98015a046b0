/*
 * Callable that asks for the bank SDK config for the configured customer id, handing the result to
 * a MerchantConfigCallback built from the repository and caller's callback.
 */
package com.razorpay.upi

import android.app.Activity

class GatewayTokenReference(private val receiver: UpiRepository): Function2<Activity, Callback<Empty>, Unit>{
    override fun invoke(activity: Activity, callback: Callback<Empty>) {
        WrapperGeneric.getBankSdkConfig(
            activity,
            MerchantConfigCallback(receiver,callback),
            WrapperGeneric.customerConfig.customerId,
            ""
        )
    }
}
