/*
 * Declares one operation taking a callback URL, a Callback and an Activity.
 */
package com.razorpay.upi.networklayer

import android.app.Activity
import com.razorpay.upi.Callback

interface CallbackLauncher {
    fun launch(callbackUrl: String, view: Callback<*>, activity: Activity)
}
