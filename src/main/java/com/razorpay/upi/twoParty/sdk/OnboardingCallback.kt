/*
 * Wraps the caller's callback for an onboarding request: failures pass straight through, while
 * success first installs the onboarding object and new fund-source, payment and VPA objects on
 * RazorpayUpi2p, then starts Sentry and Analytics with the activity.
 */
package com.razorpay.upi.twoParty.sdk

import android.app.Activity
import com.razorpay.upi.core.sdk.analytics.base.Analytics
import com.razorpay.upi.core.sdk.network.base.Callback
import com.razorpay.upi.core.sdk.network.base.CustomError
import com.razorpay.upi.core.sdk.network.base.Empty
import com.razorpay.upi.core.sdk.sentry.base.Sentry

class OnboardingCallback(
    val onboarding: Onboarding,
    val activity: Activity,
    val callback: Callback<Empty>
) : Callback<Empty> {
    override fun onFailure(error: CustomError) {
        callback.onFailure(error)
    }

    override fun onSuccess(result: Empty) {
        // All setup runs before the caller hears of success, so code in the caller's onSuccess
        // finds it already in place.
        RazorpayUpi2p.onboarding = onboarding
        RazorpayUpi2p.fundSource = FundSource()
        RazorpayUpi2p.fundSourceProvider = FundSourceProvider()
        RazorpayUpi2p.payment = Payment()
        RazorpayUpi2p.vpa = VPA()
        Sentry.init(activity)
        Analytics.initialise(activity, "upi_sdk_2p_android")
        callback.onSuccess(result)
    }
}
