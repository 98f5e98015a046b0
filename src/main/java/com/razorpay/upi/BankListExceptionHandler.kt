/*
 * Coroutine exception handler that logs uncaught exceptions from bank-list coroutines through
 * DebugLogger.
 */
package com.razorpay.upi

import android.app.Activity
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class BankListExceptionHandler (
    private val activity: Activity
): AbstractCoroutineContextElement(CoroutineExceptionHandler.Key), CoroutineExceptionHandler {
    /**
     * The throwable is serialised with Gson for the message and also passed itself; nothing is
     * rethrown or reported to callers.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        DebugLogger.log(
            activity.applicationContext, DebugLogger.TYPE.EXCEPTION,
            "WrapperAxisOlive.getBankList: error: ${Gson().toJson(exception)}",
            exception
        )
    }
}
