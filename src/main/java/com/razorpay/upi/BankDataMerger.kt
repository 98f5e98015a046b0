/*
 * Merges a fetched bank list into the caller's UPI accounts, which are changed in place and always
 * passed on. On success, an account whose bankId equals a bank's iin takes that bank's name and
 * logo. On error the accounts go to the callback unchanged, so it sees success either way.
 */
package com.razorpay.upi

import com.razorpay.upi.model.BankList
import com.razorpay.upi.networklayer.BankListApiManager

class BankDataMerger(
    private val networkService: BankListApiManager,
    private val upiAccounts: ArrayList<UpiAccount>,
    private val callback: Callback<List<UpiAccount>>
) : BankListApiManager.BankListCallback<Any?> {

    override fun onSuccess(data: Any?) {
        val bankListResponse = data as BankList?
        if (bankListResponse != null) {
            if (bankListResponse.bankData.isNotEmpty()) {
                // Every bank is checked for every account, so if two banks share an iin the later
                // one's values win; a null name or logo keeps the old value.
                upiAccounts.forEach { account ->
                    bankListResponse.bankData.forEach { networkBank ->
                        if (account.bankId == networkBank.iin) {
                            networkBank.name?.let { account.bankName = it }
                            networkBank.logo?.let { account.bankLogoURL = it }
                        }
                    }
                }
            }
        }
        callback.onSuccess(upiAccounts)
    }

    override fun onError() {
        callback.onSuccess(upiAccounts)
    }
}
