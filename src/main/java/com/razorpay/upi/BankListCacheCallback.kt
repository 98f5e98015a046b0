/*
 * On success with a non-empty bank list, saves the response's bank_list_hash into protected
 * preferences when the JSON has that key, then pushes the bank names and logos into the UPI
 * accounts cache. Errors and null or empty lists change nothing.
 */
package com.razorpay.upi

import android.app.Activity

import com.razorpay.upi.model.BankList
import com.razorpay.upi.networklayer.BankListApiManager
import com.razorpay.upi.networklayer.NetworkResult
import com.razorpay.upi.networklayer.SuccessResult

import org.json.JSONObject

class BankListCacheCallback(
    private val bankListResponse : NetworkResult<JSONObject,Error>,
    private val activity : Activity
) : BankListApiManager.BankListCallback<Any?> {
    override fun onSuccess(result: Any?) {
        (result as BankList?)?.let {
            if (!it.bankData.isNullOrEmpty()) {
                with(bankListResponse){
                    (this as SuccessResult<JSONObject>).value.let{ jsonObject ->

                        if (jsonObject.has("bank_list_hash")) {
                            UtilSharedPreference.setProtectedValue(
                                activity,
                                Constants.SHARED_PREF_KEYS.BANK_LIST_HASH_VALUE,
                                jsonObject.getString("bank_list_hash")
                            )
                        }

                        UPIAccountsCacheManager.getInstance(
                            activity
                        ).updateBankNameAndLogoInCache(
                            it.bankData
                        )
                    }
                }

            }
        }
    }

    override fun onError() {

    }
}
