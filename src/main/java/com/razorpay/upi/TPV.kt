/*
 * Checks which of order id, customer id and TPV bank account were set through the chained setters,
 * then either answers the callback at once or asks RazorpayUpi for preferences. The setters only
 * store values, and getPreference reads them when it runs, so the setters must be called first. A
 * remote fetch is handed a TPVPreferenceCallback, which checks the stored bank account again when
 * the response arrives.
 */
package com.razorpay.upi

import android.app.Activity

class TPV : TPVProtocol {

    private var mobile: String? = null
    private var amountToDisplay: String? = null
    /**
     * TPVPreferenceCallback reads this when preferences return, so a change made after
     * getPreference still affects the result.
     */
    internal var tpvBankAccount: TPVBankAccount? = null
    private var orderId: String? = null
    private var activity: Activity? = null
    private var customerId: String? = null

    override fun linkNewUpiAccount(callback: Callback<HashMap<String, Any>>) {
    }

    override fun getLinkedUpiAccounts(
        isFilter: Boolean,
        callback: Callback<TPVEnabledAccounts>
    ) {

    }

    /**
     * Validation failures reach the callback synchronously, before the method returns; every
     * branch returns this so the call can end a setter chain.
     */
    override fun getPreference(callback: Callback<Empty>): TPVProtocol {
        if (activity == null) {
            callback.onFailure(Error("EXCEPTION", "Activity not passed"))
            return this
        }

        // An empty string counts as not set, so an empty order id with a customer id passes this
        // check.
        if (!customerId.isNullOrEmpty() && !orderId.isNullOrEmpty()) {
            callback.onFailure(Error("INVALID_REQUEST", "Invalid request. Both order and customer id cannot be passed"))
        } else if (customerId.isNullOrEmpty()) {
            if (!orderId.isNullOrEmpty()) {
                if (!tpvBankAccount?.accountNumber.isNullOrEmpty() || !tpvBankAccount?.ifsc.isNullOrEmpty() || !tpvBankAccount?.bankName.isNullOrEmpty()) {
                    callback.onFailure(Error("INVALID_REQUEST", "Invalid request. Both order and bank account cannot be passed"))
                } else {
                    getRazorpayPreferences(mobile, activity!!, orderId, callback, null)
                }
            } else {
                // With neither id set, success comes without any fetch only if every bank field is
                // empty; for example, an account holding just an IFSC fails.
                if (tpvBankAccount?.accountNumber.isNullOrEmpty() && tpvBankAccount?.ifsc.isNullOrEmpty() && tpvBankAccount?.bankName.isNullOrEmpty()) {
                    callback.onSuccess(Empty())
                } else {
                    callback.onFailure(
                        Error(
                            "INVALID_REQUEST",
                            "Invalid request.Customer id required along with Bank account"
                        )
                    )
                }
            }
        } else {
            // Only the account number decides this branch, so an account with only an IFSC or bank
            // name is treated as absent, and the isTpv flag then skips the fetch.
            if (tpvBankAccount == null || tpvBankAccount?.accountNumber.isNullOrEmpty()) {
                if (!RazorpayUpi.isTpv) {
                    getRazorpayPreferences(mobile, activity!!, orderId, callback, customerId)
                } else {
                    callback.onSuccess(Empty())
                }
            } else {
                getRazorpayPreferences(mobile, activity!!, orderId, callback, customerId)
            }
        }
        return this
    }

    override fun setCustomerId(customerId: String?): TPVProtocol {
        this.customerId = customerId
        return this
    }

    override fun setOrderID(orderId: String?): TPVProtocol {
        this.orderId = orderId
        return this
    }

    override fun setTPVAccount(tpvBankAccount: TPVBankAccount?): TPVProtocol {
        this.tpvBankAccount = tpvBankAccount
        return this
    }

    override fun setAmountToDisplay(amountToDisplay: String?): TPVProtocol {
        this.amountToDisplay = amountToDisplay
        return this
    }

    override fun setMobileNumber(mobile: String): TPVProtocol {
        this.mobile = mobile
        return this
    }

    override fun setActivity(activity: Activity): TPVProtocol {
        this.activity = activity
        return this
    }

    private fun getRazorpayPreferences(
        mobile: String?,
        activity: Activity,
        orderId: String?,
        callback: Callback<Empty>,
        customerId: String?
    ) {
        // The argument is the same field, so a null mobile becomes an empty string and the
        // non-null assertion below holds.
        if (mobile == null) {
            this.mobile = ""
        }
        RazorpayUpi.getRazorpayPreferences(
            this.mobile!!,
            activity,
            orderId,
            TPVPreferenceCallback(orderId, customerId, this, callback, activity),
            customerId
        )
    }

    // Keeps the UPI accounts whose last four account digits and IFSC match one of the TPV bank accounts
    internal fun getTPVAccountsFromUPIAccountList(tpvBankAccounts: List<TPVBankAccount>, upiAccountList: List<UpiAccount>) =
        upiAccountList.filter { upiAccount ->
            tpvBankAccounts.any {
                // A null TPV account number gives null and never matches; for example, a UPI
                // number ending 1234 matches TPV number 009991234 when the IFSC is equal.
                upiAccount.accountNumber.takeLast(4) == it.accountNumber?.takeLast(4) && upiAccount.ifsc == it.ifsc
            }
        }

    companion object
}
