package yoda.rearch.core.rideservice.api.base

import com.lorvinor.customer.model.HttpsErrorCodes
import kotlin.coroutines.cancellation.CancellationException

/**
 * Executes a suspend API call safely within a try-catch block.
 * If an exception occurs, it delegates to the provided ExceptionCallback.
 *
 * @param exceptionCallback Optional callback to handle any exceptions.
 * @param apiCallBlock The suspend function to execute safely.
 */
suspend fun BaseApi.safeCall(
    exceptionCallback: ExceptionCallback?,
    apiCallBlock: suspend () -> Unit
) {
    // CancellationException is an Exception, so coroutine cancellation is caught first here and
    // rethrown rather than passed to the callback.
    try {
        apiCallBlock()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // When the callback is null, the exception is dropped and safeCall returns normally.
        exceptionCallback?.onError(e)
    }
}

/**
 * Extension function to convert an Exception to HttpsErrorCodes.
 */
fun Exception.toHttpsErrorCodes(): HttpsErrorCodes = HttpsErrorCodes().apply {
    // Only the message is copied, and a null message becomes ERROR_MESSAGE_UNKNOWN.
    message = this@toHttpsErrorCodes.message ?: HttpsErrorCodes.ERROR_MESSAGE_UNKNOWN
}

/**
 * Returns this error, or a failure error built from the throwable when this is null.
 */
fun HttpsErrorCodes?.withFailure(throwable: Throwable?): HttpsErrorCodes {
    // A non-null receiver is returned unchanged, and the throwable is then ignored.
    return this ?: HttpsErrorCodes(
        "Failure",
        throwable?.message ?: HttpsErrorCodes.ERROR_MESSAGE_UNKNOWN
    )
}
