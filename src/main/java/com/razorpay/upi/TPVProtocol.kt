/*
 * Declares the TPV API, where the setters and getPreference each return a TPVProtocol so the calls
 * can be chained.
 */
package com.razorpay.upi

import android.app.Activity

interface TPVProtocol {
    fun linkNewUpiAccount(callback: Callback<HashMap<String, Any>>)

    fun getLinkedUpiAccounts(isFilter: Boolean, callback: Callback<TPVEnabledAccounts>)

    fun getPreference(callback: Callback<Empty>): TPVProtocol

    fun setTPVAccount(tpvBankAccount: TPVBankAccount?): TPVProtocol

    fun setMobileNumber(mobile: String): TPVProtocol

    fun setAmountToDisplay(amountToDisplay: String?): TPVProtocol

    fun setOrderID(orderId: String?): TPVProtocol

    fun setActivity(activity: Activity): TPVProtocol

    fun setCustomerId(customerId: String?): TPVProtocol
}
