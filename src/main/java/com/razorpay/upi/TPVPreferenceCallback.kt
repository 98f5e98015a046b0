/*
 * Wraps the caller's callback for a preference fetch started by TPV and checks the request again
 * once RazorpayUpi reports success. Failures pass straight through. A success becomes an
 * INVALID_REQUEST or TPV_BANK_ACCOUNT_NOT_FOUND failure only when
 * RazorpayUpi.isRestrictedBankAccount is set and the ids, the TPV's bank account and
 * RazorpayUpi.tpvBankList form one of the rejected combinations.
 */
package com.razorpay.upi

import android.app.Activity

class TPVPreferenceCallback(
    private val orderId: String?,
    private val customerId: String?,
    private val tpv: TPV,
    private val callback: Callback<Empty>,
    private val activity: Activity
) :
    Callback<Any> {

    override fun onFailure(error: Error) {
        callback.onFailure(error)
    }

    override fun onSuccess(obj: Any) {
        // The cast throws ClassCastException if the success payload is not an Empty.
        val empty = obj as Empty
        // The order and customer ids were captured when the fetch began, but the bank account is
        // read from the TPV now, so a setter called in between changes the outcome.
        if (RazorpayUpi.isRestrictedBankAccount &&
            !orderId.isNullOrEmpty() &&
            !tpv.tpvBankAccount?.accountNumber.isNullOrEmpty()
        ) {
            DebugLogger.log(
                activity.applicationContext,
                DebugLogger.TYPE.ERROR,
                message = "Invalid request. Both order and bank account cannot be passed",
                additionalTags = AdditionalTags(
                    "INVALID_REQUEST",
                    "Invalid request. Both order and bank account cannot be passed",
                    null,
                    null,
                    true
                )
            )
            // This case and the no-whitelisted-account case are logged and reported through
            // ErrorNotifier; the other two failures go straight to the callback.
            ErrorNotifier.notifyFailure(
                "INVALID_REQUEST",
                "Invalid request. Both order and bank account cannot be passed",
                true,
                callback
            )
        } else if (RazorpayUpi.isRestrictedBankAccount &&
            orderId.isNullOrEmpty() &&
            !customerId.isNullOrEmpty() &&
            tpv.tpvBankAccount?.accountNumber.isNullOrEmpty()
        ) {
            callback.onFailure(
                Error(
                    "INVALID_REQUEST",
                    "Invalid request. Bank account required along with customer id"
                )
            )
        } else if (RazorpayUpi.isRestrictedBankAccount &&
            orderId.isNullOrEmpty() &&
            customerId.isNullOrEmpty() &&
            RazorpayUpi.tpvBankList.isEmpty() &&
            tpv.tpvBankAccount?.accountNumber.isNullOrEmpty()
        ) {
            callback.onFailure(Error("TPV_BANK_ACCOUNT_NOT_FOUND", "Account not found. Please contact customer care."))
        } else if (RazorpayUpi.isRestrictedBankAccount &&
            orderId.isNullOrEmpty() &&
            customerId.isNullOrEmpty() &&
            RazorpayUpi.tpvBankList.isEmpty()
        ) {
            DebugLogger.log(
                activity.applicationContext,
                DebugLogger.TYPE.ERROR,
                message = "No whitelisted account found for the customer",
                additionalTags = AdditionalTags(
                    "INVALID_REQUEST",
                    "No whitelisted account found for the customer",
                    null,
                    null,
                    true
                )
            )
            ErrorNotifier.notifyFailure(
                "INVALID_REQUEST",
                "No whitelisted account found for the customer",
                true,
                callback
            )
        } else {
            callback.onSuccess(empty)
        }
    }
}
