/*
 * Receives the UPI account fetch started by getLinkedUpiAccounts and always answers the caller
 * with onSuccess. It combines the fetched UPI accounts with the TPV accounts held in the shared
 * reference. On failure the UPI list is empty; on success both lists may first be narrowed by the
 * parent's filterRestrictedActivatedAccounts.
 */
package com.razorpay.upi.turbo_view

import android.app.Activity

import com.razorpay.upi.Callback
import com.razorpay.upi.DebugLogger
import com.razorpay.upi.Error
import com.razorpay.upi.RazorpayUpi
import com.razorpay.upi.TPVBankAccount
import com.razorpay.upi.TPVEnabledAccounts
import com.razorpay.upi.UpiAccount

import kotlin.jvm.internal.Ref

internal class UpiAccountsCallback(
    private val activity: Activity?,
    private val upiAccountsRef: Ref.ObjectRef<List<UpiAccount>>,
    private val tpvAccountsRef: Ref.ObjectRef<List<TPVBankAccount>>,
    private val parent: TurboTpvProtocol,
    private val callback: Callback<TPVEnabledAccounts>,
) : Callback<List<UpiAccount>> {

    /**
     * Always true, so filtering depends only on RazorpayUpi.isRestrictedBankAccount.
     */
    val restrictedOnly = true

    override fun onFailure(error: Error) {
        // The TPV accounts are still reported when the UPI accounts cannot be fetched
        val tpvEnabledAccounts = TPVEnabledAccounts(listOf(), tpvAccountsRef.element)
        callback.onSuccess(tpvEnabledAccounts)
    }

    override fun onSuccess(upiAccountList: List<UpiAccount>) {
        if (activity != null) {
            DebugLogger.log(activity, DebugLogger.TYPE.MESSAGE, "getUpiAccounts success")
        }
        // Also stores the result in the shared holder.
        upiAccountsRef.element = upiAccountList
        val tpvEnabledAccounts = TPVEnabledAccounts(upiAccountsRef.element, tpvAccountsRef.element)

        if(restrictedOnly && RazorpayUpi.isRestrictedBankAccount) {
            parent.filterRestrictedActivatedAccounts(tpvEnabledAccounts)
        }

        callback.onSuccess(tpvEnabledAccounts)
    }
}
