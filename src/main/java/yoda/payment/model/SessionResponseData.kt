/*
 * Gson-mapped session reply: an optional session payload, an HTTP status code and a message.
 */
package yoda.payment.model

import com.google.gson.annotations.SerializedName

data class SessionResponseData(
    @SerializedName("session_response")
    val sessionResponse : SessionResponse?,
    @SerializedName("http_status_code")
    val httpStatusCode: Int,
    @SerializedName("message")
    val message: String
)
