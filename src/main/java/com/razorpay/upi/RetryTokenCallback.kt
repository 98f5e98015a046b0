/*
 * Receives the outcome of fetching a retry token. On success, the pair's first element is passed
 * to the original error's retryWithToken. On failure, the Error is rebuilt as a CustomError and
 * given to the error handler.
 */
package com.razorpay.upi

import com.razorpay.upi.core.sdk.network.base.CustomError

internal class RetryTokenCallback(
    private val errorHandler: (CustomError) -> Unit,
    private val customError: CustomError,
) : Callback<Pair<String, String>> {
    override fun onFailure(error: Error) {
        val err = CustomError(
            error.errorCode,
            error.errorDescription,
            error.errorSource,
            error.errorStep,
            error.errorReason,
            null,
            null
        )
        errorHandler.invoke(err)
    }

    override fun onSuccess(response: Pair<String, String>) {
        val token = response.first
        // If the original error has no retry function, the token is dropped and nothing is
        // reported.
        customError.retryWithToken?.invoke(token)
    }
}
