/*
 * Posts a string map to the push-notification callback endpoint and returns the response body as a
 * String.
 */
package yoda.rearch.core.rideservice.api

import com.ixtatix.network.NetworkRequest
import com.lorvinor.customer.model.HttpsErrorCodes
import retrofit2.http.Body
import retrofit2.http.POST

interface PushNotificationApi {

    @POST("api/v1/callback/push_notification")
    fun sendPushNotification(@Body body: Map<String, String>): NetworkRequest<String, HttpsErrorCodes>
}
