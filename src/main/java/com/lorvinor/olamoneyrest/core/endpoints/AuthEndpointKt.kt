/*
 * Issues session and SIM-binding requests through the apiService and call helpers inherited from
 * EndpointKt, and each request returns a NetworkStatus. refreshSession runs synchronously, while
 * cancelSimBinding and downloadDocument are suspend functions. cancelSimBinding also signs its
 * request. It builds a SHA-512 checksum from a slice of a build-dependent salt, the device's
 * androidId, the API path and the JSON body, and sends the result as an X-Checksum header.
 */
package com.lorvinor.olamoneyrest.core.endpoints

import android.util.Base64
import com.lorvinor.olamoneyrest.models.request.CancelSimBindingRequest
import com.lorvinor.olamoneyrest.models.request.RefreshBody
import com.lorvinor.olamoneyrest.models.responses.NetworkStatus
import com.lorvinor.olamoneyrest.models.responses.RefreshResponse
import com.lorvinor.olamoneyrest.utils.OlaLog
import java.security.MessageDigest
import okhttp3.ResponseBody

class AuthEndpointKt : EndpointKt() {
    /**
     * Sends the stored refresh and access tokens together. execute() blocks the calling thread
     * until the response arrives, unlike the suspend functions here.
     */
    fun refreshSession(): NetworkStatus<RefreshResponse> {
        return apiCall(730){
            val call =
                apiService.refreshSession(
                    headers,
                    RefreshBody(
                        sessionInfo.refreshToken,
                        sessionInfo.accessToken
                    )
                )
            call.execute()
        }
    }

    suspend fun cancelSimBinding(requestId: String): NetworkStatus<ResponseBody> {
        return apiCallAndMap2faDefault(786){
            val apiPath = "/olamoney/v1/sim-binding/cancellation"
            // This string is only hashed, and the body actually sent comes from
            // CancelSimBindingRequest. For requestId abc the hashed text is {"requestId":"abc"}.
            val bodyStr = "{\"requestId\":\"$requestId\"}"

            val checksum =
                computeChecksum("SHA-512", true, checksumSalt.substring(11, 19), "|", sessionInfo.androidId, apiPath, bodyStr)

            val headers =
                defaultHeaders
                    .apply { put("X-Checksum", checksum) }

            val request = CancelSimBindingRequest(requestId)
            apiService.cancelSimBinding(headers, request)
        }
    }

    /**
     * The document comes back as the raw body, which the caller reads and closes.
     */
    suspend fun downloadDocument(requestId: String): NetworkStatus<ResponseBody> {
        // requestId is sent under the key transactionId in the map given to fetchBbpsInvoice.
        return apiCallAndMapWithDefaultError(21) {
            apiService.fetchBbpsInvoice(headers, mapOf("transactionId" to requestId))
        }
    }

    /**
     * The salt is chosen once during construction from sessionInfo.isDebuggable, so debug and
     * release builds sign with different salts.
     */
    private var checksumSalt: String = run {
        if (sessionInfo.isDebuggable) {
            "DEBUG_CHECKSUM_SALT_PLACEHOLDER"
        } else {
            "RELEASE_CHECKSUM_SALT_PLACEHOLDER"
        }
    }

    private fun computeChecksum(
        encryptionStandard: String,
        base16: Boolean,
        vararg values: String
    ): String {
        var result = ""
        // With no values the digest is skipped and an empty string is returned. A failure, such as
        // an unknown algorithm name, also leaves result empty, so a caller can end up sending an
        // empty checksum.
        if (values.isEmpty()) {
            OlaLog.logInfo(TAG, "Wrong Input Provided")
            return result
        }
        try {
            val checkSum = StringBuilder()
            for (value in values) checkSum.append(value)
            val digest: MessageDigest
            digest = MessageDigest.getInstance(encryptionStandard)
            digest.reset()
            // toByteArray() encodes the joined text as UTF-8.
            digest.update(checkSum.toString().toByteArray())
            val bytes = digest.digest()
            // Base64.DEFAULT does not set NO_WRAP, so that output contains line terminators.
            result = if (base16) OlaClient.bytesToHex(bytes) else Base64.encodeToString(
                bytes,
                Base64.DEFAULT
            )
        } catch (e: Exception) {
            OlaLog.logInfo(TAG, "Error in generating checksum")
        }
        return result
    }

    companion object {
        /**
         * Holds the fully qualified class name, which is used as the log tag.
         */
        private var TAG = AuthEndpointKt::class.java.name
    }
}
