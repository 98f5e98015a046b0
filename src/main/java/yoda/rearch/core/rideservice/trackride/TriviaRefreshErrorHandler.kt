/*
 * Turns an exception from the trivia refresh call into a failed result, stored in the caller's
 * reference.
 */
package yoda.rearch.core.rideservice.trackride

import com.lorvinor.customer.model.HttpsErrorCodes
import yoda.rearch.core.arch.Resource
import yoda.rearch.core.rideservice.api.base.ExceptionCallback
import yoda.rearch.models.track.RideEngagement
import kotlin.jvm.internal.Ref

class TriviaRefreshErrorHandler(private val result: Ref.ObjectRef<Resource<RideEngagement, HttpsErrorCodes>>) : ExceptionCallback {
    override fun onError(e: Exception) {
        val failure = HttpsErrorCodes()
        // A null exception message falls back to ERROR_MESSAGE_UNKNOWN.
        failure.message = e.message ?: HttpsErrorCodes.ERROR_MESSAGE_UNKNOWN
        result.element = Resource.failure(failure)
    }
}
