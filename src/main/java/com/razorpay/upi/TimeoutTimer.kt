/*
 * Runs a one-shot timeout on the main thread. start schedules onTimeout with a retryable timeout
 * error, and calls while already armed are ignored. cancel removes every pending post and allows
 * start again.
 */
package com.razorpay.upi

import android.os.Handler
import android.os.Looper

class TimeoutTimer(
    private val timeoutSeconds: Long,
    private val onTimeout: (Error) -> Unit,
) {
    private val handler = Handler(Looper.getMainLooper())
    private var started = false

    fun start() {
        if (!started) {
            // The delay is in milliseconds, so 30 seconds becomes 30000.
            handler.postDelayed({ fireTimeout() }, timeoutSeconds * 1000)
            started = true
        }
    }

    fun cancel() {
        handler.removeCallbacksAndMessages(null)
        started = false
    }

    private fun fireTimeout() {
        onTimeout.invoke(Error("2P_SDK_TIMEOUT", "Something went wrong, Please try again.", true))
    }
}
