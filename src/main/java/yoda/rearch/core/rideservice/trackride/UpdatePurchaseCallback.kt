/*
 * Stores the outcome of a purchase update into a shared reference. A BasicResponse becomes a
 * success, and anything else becomes a failure carrying either a fixed message or the server's
 * error codes.
 */
package yoda.rearch.core.rideservice.trackride

import com.lorvinor.customer.model.BasicResponse
import com.lorvinor.customer.model.HttpsErrorCodes
import com.lorvinor.customer.network.ApiResponseHandler
import yoda.rearch.core.arch.Resource
import yoda.utils.ObjectsUtils
import kotlin.jvm.internal.Ref

class UpdatePurchaseCallback(private val result: Ref.ObjectRef<Resource<BasicResponse, HttpsErrorCodes>>) : ApiResponseHandler.Callback2 {

    override fun <R> onSuccess(response: R) {
        (response as? BasicResponse)?.let {
            result.element = if (ObjectsUtils.isNonNull(it)) {
                Resource.success(it)
            } else {
                val failure = HttpsErrorCodes()
                failure.message = HttpsErrorCodes.EMPTY_RESPONSE_BODY
                Resource.failure(failure)
            }
        } ?: run {
            val failure = HttpsErrorCodes()
            failure.message = HttpsErrorCodes.RESPONSE_IN_UNEXPECTED_FORM
            result.element = Resource.failure(failure)
        }
    }

    override fun <E> onFailure(t: Throwable, errorResponse: E?) {
        (errorResponse as? HttpsErrorCodes)?.let {
            result.element = Resource.failure(it)
        } ?: run {
            val failure = HttpsErrorCodes()
            failure.message = t.message ?: HttpsErrorCodes.ERROR_MESSAGE_UNKNOWN
            result.element = Resource.failure(failure)
        }
    }
}
