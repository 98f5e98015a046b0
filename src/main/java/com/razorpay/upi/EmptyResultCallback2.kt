/*
 * Adapts an SDK callback to a Callbacks.ResultCallback. Failures go to the bridge's
 * handleErrorWithRetry, which is handed the caller's onFailure. A success is cast to Empty and
 * passed on.
 */
package com.razorpay.upi

import android.app.Activity
import com.razorpay.upi.core.sdk.network.base.Callback
import com.razorpay.upi.core.sdk.network.base.CustomError
import com.razorpay.upi.core.sdk.network.base.Empty

internal class EmptyResultCallback2(
        private val handler: RazorpayUpiBridge,
        private val activity: Activity,
        private val callback: Callbacks.ResultCallback
    ): Callback<Any?> {
        override fun onFailure(error: CustomError) {
            handler.handleErrorWithRetry(error, activity, callback::onFailure)
        }

        override fun onSuccess(arg: Any?) {
            val empty = arg as Empty
            callback.onSuccess(empty)
        }
    }
