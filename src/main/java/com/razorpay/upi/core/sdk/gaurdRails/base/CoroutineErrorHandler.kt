/*
 * Handles exceptions that escape coroutines in a CustomCoroutine scope. It logs each one, reports
 * it to Sentry and turns it into a CustomError. That error then goes to an optional ThreadHandler
 * and an optional callback.
 */
package com.razorpay.upi.core.sdk.gaurdRails.base

import android.util.Log

import com.razorpay.upi.core.sdk.network.base.CustomError
import com.razorpay.upi.core.sdk.network.base.Response
import com.razorpay.upi.core.sdk.network.helper.ThreadHandler
import com.razorpay.upi.core.sdk.sentry.base.Sentry

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CoroutineErrorHandler<T>(
    key: CoroutineExceptionHandler.Key,
    private val defaultError: CustomError?,
    private val threadHandler: ThreadHandler<T>? = null,
    private val onException: ((CustomError) -> Unit)? = null

) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Log.e("CustomCoroutine", "Caught exception", exception)
        Sentry.captureException(exception)
        // A preset defaultError takes priority over the thrown exception. Without one, the
        // exception is wrapped.
        val error: CustomError = defaultError ?: CustomError(exception as Exception)

        // Handle the exception using ThreadHandler if provided
        if (threadHandler != null) {
            (CoroutineScope(Dispatchers.IO)).launch {
                // respond is called from a new IO coroutine, separate from the failed one. The
                // response holds no data, only the error. The onException callback below does not
                // wait for this coroutine, so the two can run in either order.
                threadHandler.respond(
                    Response(null, error)
                )
            }
        }

        // Execute the custom onException callback if provided
        onException?.invoke(error)
    }
}
