package com.razorpay

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class MigrationReceiver(private val turbo: RazorpayTurbo) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // Unregistering first means later broadcasts are not delivered, so linking restarts at
        // most once.
        turbo.deregisterMigrationReceiver?.invoke()

        // The empty-list action is answered with an empty account list
        if ("com.razorpay.upi.action-return-empty-list" == intent?.action) {
            turbo.upiTurboResultListener.onSuccess(mutableListOf())

            // Returns before the reset, so no new linking starts.
            return
        }

        // Reset the UPI state and start linking again
        turbo.razorpayTurboHelper.resetUpiState()
        turbo.linkNewUpiAccount()
    }
}
