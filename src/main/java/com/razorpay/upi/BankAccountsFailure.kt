/*
 * Reports the Error fixed at construction to the callback and ignores the Error this adapter is
 * invoked with.
 */
package com.razorpay.upi

internal class BankAccountsFailure(
    private val callback: Callback<BankAccounts>,
    private val error: Error
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
                val it = p1 as Error
                callback.onFailure(error)
    }
}
