/*
 * Payment result callback given to RazorpayUpi.pay. It forwards each result to the shared
 * RazorpayTurboUI, which answers the stored caller. Then it empties RazorpayUpi.linkedAccountsList
 * and finishes the SDK activities from the activity passed in.
 */
package com.razorpay.upi.turbo_view

import android.app.Activity
import com.razorpay.upi.Callback
import com.razorpay.upi.Error
import com.razorpay.upi.RazorpayUpi
import com.razorpay.upi.Transaction

class TransactionResultCallback(private val activity: Activity) : Callback<Transaction> {
    override fun onSuccess(transaction: Transaction) {
        RazorpayTurboUI.getInstance().onUPITransactionSuccess(transaction)
        RazorpayUpi.linkedAccountsList.clear()
        UtilApp.finishAllActivities(
            activity
        )
    }

    override fun onFailure(transactionError: Error) {
        RazorpayTurboUI.getInstance().onUPITransactionFailure(transactionError)
        RazorpayUpi.linkedAccountsList.clear()
        UtilApp.finishAllActivities(
            activity
        )
    }
}
