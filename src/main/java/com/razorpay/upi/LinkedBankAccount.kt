/*
 * A BankAccount that may carry a VPA and always starts in the UPI_PIN_NOT_SET state; PIN setup is
 * passed to the shared wrapper instance.
 */
package com.razorpay.upi

import android.app.Activity

class LinkedBankAccount(
    id: String,
    ifsc: String,
    type: String?,
    accountNumber: String,
    beneficiaryName: String?,
    accountCredentials: AccountCredentials?,
    bank: Bank?,
    val vpa: String?
) : BankAccount(
    id,
    ifsc,
    type,
    accountNumber,
    beneficiaryName,
    accountCredentials,
    bank,
    BankAccountState.UPI_PIN_NOT_SET
) {
    /**
     * False when vpa is null, empty or only whitespace.
     */
    val isVpaSet: Boolean
        get() = vpa != null && !vpa.isBlank()

    fun setupUpiPin(card: Card, activity: Activity, callback: Callback<UpiAccount?>) {
        // Does nothing when wrapperInstance is null, so the callback is then never invoked.
        RazorpayUpi.wrapperInstance?.addCardToLinkedAccount(card, this, callback as Callback<UpiAccount>, activity)
    }
}
