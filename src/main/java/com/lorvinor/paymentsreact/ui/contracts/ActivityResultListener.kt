/*
 * Callback contract that delivers a payment outcome: the activity, a status flag and an intent.
 */
package com.lorvinor.paymentsreact.ui.contracts

import android.app.Activity
import android.content.Intent

interface ActivityResultListener {
    fun onPaymentResult(activity: Activity, status: Boolean, intent: Intent)
}
