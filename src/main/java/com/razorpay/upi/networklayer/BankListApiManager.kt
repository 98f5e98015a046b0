package com.razorpay.upi.networklayer

import com.razorpay.upi.model.BankList
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class BankListApiManager(val apiService: BankListApi) {
    var callback: BankListCallback<BankList>? = null
    val exceptionHandler = BankListExceptionHandler(this)

    /** The fetches of this manager run on this job, so cancelling it cancels them. */
    val job: Job = SupervisorJob()

    /** Fetches the bank list and answers callback; a request that throws answers onError. */
    suspend fun fetchBankList(callback: BankListCallback<BankList>) {
        this.callback = callback
        try {
            BankListFetcher(this, callback).fetch()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            callback.onError()
        }
    }

    class BankListExceptionHandler(private val bankListApiManager: BankListApiManager) : AbstractCoroutineContextElement(CoroutineExceptionHandler),
            CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            bankListApiManager.callback?.onError()
        }
    }

    interface BankListCallback<in T> {
        fun onSuccess(response: T)
        fun onError()
    }
}
