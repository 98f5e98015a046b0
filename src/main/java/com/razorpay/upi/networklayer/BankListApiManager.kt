package com.razorpay.upi.networklayer

import com.razorpay.upi.model.BankList
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class BankListApiManager(val apiService: BankListApi) {
    var callback: BankListCallback<BankList>? = null
    val exceptionHandler = BankListExceptionHandler(this)

    class BankListExceptionHandler(private val bankListApiManager: BankListApiManager) : AbstractCoroutineContextElement(CoroutineExceptionHandler),
            CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            bankListApiManager.callback?.onError()
        }
    }

    interface BankListCallback<T> {
        fun onSuccess(response: T)
        fun onError()
    }
}
