package com.razorpay

import android.app.Activity
import com.razorpay.upi.RazorpayUpi
import com.razorpay.upi.turbo_view.RazorpayTurboUI

/**
 * The UI SDK's state helpers. They are not public: RazorpayTurbo reaches them through reflection
 * (clearSDKState and isDeviceOnboarded on the INSTANCE).
 */
object UpiTurboUtilities {

    @Suppress("unused")
    private fun clearSDKState(activity: Activity) {
        RazorpayTurboUI.getInstance().clearSDKState(activity)
    }

    @Suppress("unused")
    private fun isDeviceOnboarded(activity: Activity): Boolean = RazorpayUpi.isDeviceOnboarded(activity)
}
