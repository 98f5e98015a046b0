/*
 * Builds coroutine scopes that share one error path. Each public function picks a dispatcher and
 * passes its arguments to createCustomScope. That function pairs a new SupervisorJob with a
 * CoroutineErrorHandler that carries the given ThreadHandler, callback and default error. Every
 * call returns a new, separate scope, so cancelling one leaves the others running. Exceptions
 * thrown by coroutines launched in the scope and not caught reach the handler.
 */
package com.razorpay.upi.core.sdk.gaurdRails.base

import com.razorpay.upi.core.sdk.network.base.CustomError
import com.razorpay.upi.core.sdk.network.helper.ThreadHandler

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

object CustomCoroutine {

    private fun <T> createCustomScope(
        dispatcher: CoroutineDispatcher,
        threadHandler: ThreadHandler<T>? = null,
        onException: ((CustomError) -> Unit)? = null,
        defaultError: CustomError? = null
    ): CoroutineScope {
        // The CoroutineExceptionHandler companion object is used as the context key, so this
        // element fills the exception-handler slot.
        val coroutineErrorHandler = CoroutineErrorHandler(
                CoroutineExceptionHandler,
                defaultError,
                threadHandler,
                onException
            )

        // With a SupervisorJob, a failed child does not cancel its siblings or the scope. The
        // child's exception goes to the handler instead.
        return CoroutineScope(
            SupervisorJob() + dispatcher + coroutineErrorHandler
        )
    }

    fun <T> default(
        threadHandler: ThreadHandler<T>? = null,
        onException: ((CustomError) -> Unit)? = null,
        defaultError: CustomError? = null
    ): CoroutineScope {
        return createCustomScope(Dispatchers.Default, threadHandler, onException, defaultError)
    }

    fun <T> io(
        threadHandler: ThreadHandler<T>? = null,
        onException: ((CustomError) -> Unit)? = null,
        defaultError: CustomError? = null
    ): CoroutineScope {
        return createCustomScope(Dispatchers.IO, threadHandler, onException, defaultError)
    }

    fun <T> main(
        threadHandler: ThreadHandler<T>? = null,
        onException: ((CustomError) -> Unit)? = null,
        defaultError: CustomError? = null
    ): CoroutineScope {
        // Dispatchers.Main runs on the Android main thread, so work that touches the UI belongs in
        // this scope.
        return createCustomScope(Dispatchers.Main, threadHandler, onException, defaultError)
    }

    fun <T> unconfined(
        threadHandler: ThreadHandler<T>? = null,
        onException: ((CustomError) -> Unit)? = null,
        defaultError: CustomError? = null
    ): CoroutineScope {
        return createCustomScope(Dispatchers.Unconfined, threadHandler, onException, defaultError)
    }
}
