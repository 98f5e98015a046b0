/*
 * Runs one bank list request for a BankListApiManager, using headers from
 * NetworkWrapper.getHeaders(false) and the manager's apiService. A 2xx response calls onSuccess
 * with the body, any other code calls onError, and exceptions propagate to the caller, where
 * fetchBankList turns them into onError.
 */
package com.razorpay.upi.networklayer

import com.razorpay.upi.model.BankList

class BankListFetcher(private val manager: BankListApiManager, private val callback: BankListApiManager.BankListCallback<BankList>) {
    suspend fun fetch() {
        val headerMap = NetworkWrapper.getHeaders(false)
        val response = manager.apiService.getBankList(headerMap)
        if (response.isSuccessful) {
            // The body is passed on unchecked, also when it is null
            @Suppress("UNCHECKED_CAST")
            val uncheckedCallback = callback as BankListApiManager.BankListCallback<BankList?>
            uncheckedCallback.onSuccess(response.body())
        } else {
            callback.onError()
        }
    }
}
