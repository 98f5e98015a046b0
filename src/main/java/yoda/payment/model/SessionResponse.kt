/*
 * Gson reads token, expire_at and error from JSON; only expireAt cannot be null.
 */
package yoda.payment.model

import com.google.gson.annotations.SerializedName

data class SessionResponse(
    @SerializedName("token") val token: String?,
    @SerializedName("expire_at") val expireAt: Long,
    @SerializedName("error") val error: String?
)
