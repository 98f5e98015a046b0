/*
 * Relays a PIN-setting result: a CustomError becomes an Error through ModelMappers.toError, and a
 * success marks the account's upipin as set, when present, and returns the account.
 */
package com.razorpay.upi

import com.razorpay.upi.core.sdk.network.base.CustomError

class PinSetCallback(
    private val account: BankAccount,
    private val callback: Callback<BankAccount>
) : Callbacks.ResultCallback
{

    override fun onFailure(error: Any?) {
        val e = error as CustomError
        callback.onFailure(ModelMappers.toError(e))
    }

    override fun onSuccess(result: Any?) {
        account.accountCredentials?.upipin?.set = true
        callback.onSuccess(account)
    }
}
