package com.razorpay.upi.core.sdk.network.base

import com.razorpay.upi.core.sdk.config.base.Config
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Poll provides a method to repeat an API call until the evaluator accepts the response,
 * the attempts run out or the poll life ends.
 */
object Poll {

    /**
     * Starts the poll. The evaluator gets the latest response, whether the poll timed out
     * and whether the attempts ran out; it returns whether to stop and the response to hand back.
     */
    suspend fun <T> start(
        maxAttempts: Int = Config.POLL_MAX_ATTEMPTS,
        delayInMilliSeconds: Long = Config.POLL_DELAY_MS,
        pollLifeInMilliSeconds: Long = Config.POLL_POLL_LIFE_MS,
        evaluator: (Response<T>?, Boolean, Boolean) -> Pair<Boolean, Response<T>?>,
        apiCall: suspend () -> Response<T>?
    ): Response<T>? {

        var ret: Response<T>? = null
        // The first call runs before the timer starts, so the poll life does not limit it.
        ret = apiCall()

        // When the poll life ends, the evaluator is called with timedOut set and gets the latest
        // response stored in ret.
        ret = withTimeoutOrNull(pollLifeInMilliSeconds) {

            var currentAttempts = 0
            while (currentAttempts < maxAttempts) {
                val evaluatedResponse = evaluator(ret, false, false)
                if (evaluatedResponse.first) {
                    return@withTimeoutOrNull evaluatedResponse.second
                }
                delay(delayInMilliSeconds)
                ret = apiCall()
                currentAttempts++
            }

            // Reached after maxAttempts calls in the loop; with maxAttempts = 3 that is 4 calls,
            // counting the first.
            val lastResponse = evaluator(ret, false, true).second
            return@withTimeoutOrNull lastResponse

        } ?: evaluator(ret, true, false).second

        return ret
    }
}
