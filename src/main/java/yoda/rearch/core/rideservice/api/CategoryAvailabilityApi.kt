/*
 * Posts a free-form key/value map to get category availability and returns a NetworkRequest of
 * OneTapBookingParamResponse or HttpsErrorCodes.
 */
package yoda.rearch.core.rideservice.api

import com.ixtatix.network.NetworkRequest
import com.lorvinor.customer.model.HttpsErrorCodes
import retrofit2.http.Body
import retrofit2.http.POST
import yoda.rearch.models.OneTapBookingParamResponse

interface CategoryAvailabilityApi {
    @POST("v1/get_category_availability")
    fun getCategoryAvailability(@Body categoryAvailabilityRequest: HashMap<String, Any?>): NetworkRequest<OneTapBookingParamResponse, HttpsErrorCodes>

}
