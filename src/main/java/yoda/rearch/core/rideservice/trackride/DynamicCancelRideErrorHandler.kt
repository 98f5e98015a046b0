/*
 * Turns an exception from the dynamic cancelRideV4 call into a failed result, stored in the
 * reference that the caller reads afterwards.
 */
package yoda.rearch.core.rideservice.trackride

import com.lorvinor.customer.model.HttpsErrorCodes
import com.lorvinor.customer.model.RideCancelResponse
import yoda.rearch.core.arch.Resource
import yoda.rearch.core.rideservice.api.base.ExceptionCallback
import yoda.rearch.core.rideservice.api.base.toHttpsErrorCodes
import kotlin.jvm.internal.Ref

class DynamicCancelRideErrorHandler(private val result: Ref.ObjectRef<Resource<RideCancelResponse, HttpsErrorCodes>>) : ExceptionCallback {
    override fun onError(e: Exception) {
        // Any value already in the reference is replaced by this failure.
        result.element = Resource.failure(e.toHttpsErrorCodes())
    }
}
