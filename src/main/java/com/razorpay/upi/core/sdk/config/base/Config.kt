/*
 * Holds the SDK's tunable settings as mutable fields of one process-wide object. getConfig asks
 * the backend's config endpoint for anything newer than the given version and sorts the reply into
 * an error, a configuration with its version, or neither, without touching any field. A fetched
 * configuration takes effect only when a caller passes it to setApiResponse, which copies its
 * values over the fields.
 */
package com.razorpay.upi.core.sdk.config.base

import com.razorpay.upi.core.sdk.config.repository.internal.ConfigApiResponse
import com.razorpay.upi.core.sdk.network.base.CustomError
import com.razorpay.upi.core.sdk.network.base.Response
import com.razorpay.upi.core.sdk.network.base.RetrofitClient
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The SDK's settings: defaults until the backend's configuration is fetched (GetConfig), then the
 * values it sends. Each value the configuration leaves out keeps its current one.
 */
object Config {
    /**
     * These are plain vars on a singleton, so any code in the process reads the current value and
     * sees a change as soon as setApiResponse writes it. Until then each field holds the default
     * written here.
     */
    var VERIFICATION_STATUS_RETRY_COUNT: Int = 10
    var VERIFICATION_STATUS_DELAY_MS: Long = 3000
    var VERIFICATION_STATUS_TOTAL_TIMEOUT_MS: Long = 60000
    var VERIFICATION_TOKEN_RETRY_COUNT: Int = 3
    var VERIFICATION_TOKEN_DELAY_MS: Long = 2000
    var VERIFICATION_TOKEN_TOTAL_TIMEOUT_MS: Long = 30000
    var POLL_DELAY_MS: Long = 3000
    var POLL_MAX_ATTEMPTS: Int = 20
    var POLL_POLL_LIFE_MS: Long = 60000
    var REGISTER_SMS_SENT_TIMEOUT_MS: Long = 30000
    var REGISTER_SMS_DELIVERED_TIMEOUT_MS: Long = 30000
    var REGISTER_TOTAL_TIMEOUT_MS: Long = 90000
    var CL_KEY_SIZE: Int = 32
    var CL_IV_SIZE: Int = 16
    var CL_SALT_LENGTH: Int = 16
    /** Comes only from the configuration. */
    var CL_RZP_CRYPTO_KEY: String = ""
    var CL_LANGUAGE_PREF: String = "en_US"
    var NETWORK_RETRY_DELAY_MS: Long = 1000
    var NETWORK_MAX_DELAY_MS: Long = 8000
    var NETWORK_MAX_RETRY: Int = 3
    var NETWORK_TIMEOUT_MS: Long = 30000
    var NETWORK_IP_URL: String = ""
    var ANALYTICS_URL: String = ""
    var ANALYTICS_BATCH_SIZE: Int = 20
    var ANALYTICS_BATCH_DELAY_MS: Long = 10000
    var ANALYTICS_KEY: String = ""
    var MONITOR_SENTRY_DSN: String = ""
    var MONITOR_SENTRY_STANDALONE: Boolean = false
    var MONITOR_SENTRY_ENVIRONMENT: String = "production"
    var DEFAULT_LOCATION: String = "0.0,0.0"
    var TRANSACTION_ID_PREFIX: String = "AXI"
    var DEFAULT_IIN: Long = 0L
    var TOKEN_EXPIRY_DAYS: Long = 30
    var USE_PUBLIC_IP: Boolean = false

    private interface ConfigApiInterface {
        /**
         * Retrofit resolves this relative path against the base URL of the client RetrofitClient
         * holds, and leaves the query parameter out when version is null.
         */
        @GET("v1/upi/config")
        suspend fun getConfig(@Query("version") version: String?): retrofit2.Response<ConfigFetchResponse>
    }

    /**
     * Every field of the reply body is nullable, so a field the backend omits reads as null and
     * getConfig's checks decide the outcome.
     */
    private class ConfigFetchResponse(
        val version: String?,
        val configuration: ConfigApiResponse?,
        val error: CustomError?,
    )

    /**
     * The API is built on first use, so RetrofitClient.instance must be ready by the first
     * getConfig call.
     */
    private val api: ConfigApiInterface by lazy { RetrofitClient.instance.create(ConfigApiInterface::class.java) }

    /**
     * Fetches the configuration newer than version: the configuration and its version, or the
     * error. No data and no error means the cached version is current.
     */
    suspend fun getConfig(version: String?): Response<Pair<ConfigApiResponse, String>> {
        return try {
            val response = api.getConfig(version)
            val body = response.body()
            when {
                // These branches are checked in order. An error in the body wins even when a
                // configuration comes with it, and it is reported whatever the HTTP status is.
                body?.error != null -> Response(error = body.error)
                // A missing version becomes an empty string, so the pair is never null.
                body?.configuration != null -> Response(data = Pair(body.configuration, body.version ?: ""))
                // For example, a successful reply whose body is null, or whose body has neither
                // field, lands here.
                response.isSuccessful -> Response()
                else -> Response(error = CustomError("CONFIG_FETCH_FAILED", "Unable to get config", null, null, null, null, null))
            }
        } catch (e: Exception) {
            // Any thrown exception, from the network or from reading the body, becomes the same
            // CONFIG_FETCH_FAILED code, with the exception's message when it has one.
            Response(error = CustomError("CONFIG_FETCH_FAILED", e.message ?: "Unable to get config", null, null, null, null, null))
        }
    }

    /**
     * Copies each non-null value over its field and leaves the rest alone. With pollDelayMs 5000
     * and pollMaxAttempts null, POLL_DELAY_MS becomes 5000 and POLL_MAX_ATTEMPTS keeps its 20.
     */
    fun setApiResponse(response: ConfigApiResponse) {
        response.verificationStatusRetryCount?.let { VERIFICATION_STATUS_RETRY_COUNT = it }
        response.verificationStatusDelayMs?.let { VERIFICATION_STATUS_DELAY_MS = it }
        response.verificationStatusTotalTimeoutMs?.let { VERIFICATION_STATUS_TOTAL_TIMEOUT_MS = it }
        response.verificationTokenRetryCount?.let { VERIFICATION_TOKEN_RETRY_COUNT = it }
        response.verificationTokenDelayMs?.let { VERIFICATION_TOKEN_DELAY_MS = it }
        response.verificationTokenTotalTimeoutMs?.let { VERIFICATION_TOKEN_TOTAL_TIMEOUT_MS = it }
        response.pollDelayMs?.let { POLL_DELAY_MS = it }
        response.pollMaxAttempts?.let { POLL_MAX_ATTEMPTS = it }
        response.pollPollLifeMs?.let { POLL_POLL_LIFE_MS = it }
        response.registerSmsSentTimeoutMs?.let { REGISTER_SMS_SENT_TIMEOUT_MS = it }
        response.registerSmsDeliveredTimeoutMs?.let { REGISTER_SMS_DELIVERED_TIMEOUT_MS = it }
        response.registerTotalTimeoutMs?.let { REGISTER_TOTAL_TIMEOUT_MS = it }
        response.clKeySize?.let { CL_KEY_SIZE = it }
        response.clIvSize?.let { CL_IV_SIZE = it }
        response.clSaltLength?.let { CL_SALT_LENGTH = it }
        response.clRzpCryptoKey?.let { CL_RZP_CRYPTO_KEY = it }
        response.clLanguagePref?.let { CL_LANGUAGE_PREF = it }
        response.networkRetryDelayMs?.let { NETWORK_RETRY_DELAY_MS = it }
        response.networkMaxDelayMs?.let { NETWORK_MAX_DELAY_MS = it }
        response.networkMaxRetry?.let { NETWORK_MAX_RETRY = it }
        response.networkTimeoutMs?.let { NETWORK_TIMEOUT_MS = it }
        response.networkIpUrl?.let { NETWORK_IP_URL = it }
        response.analyticsUrl?.let { ANALYTICS_URL = it }
        response.analyticsBatchSize?.let { ANALYTICS_BATCH_SIZE = it }
        response.analyticsBatchDelayMs?.let { ANALYTICS_BATCH_DELAY_MS = it }
        response.analyticsKey?.let { ANALYTICS_KEY = it }
        response.monitorSentryDsn?.let { MONITOR_SENTRY_DSN = it }
        response.monitorSentryStandalone?.let { MONITOR_SENTRY_STANDALONE = it }
        response.monitorSentryEnvironment?.let { MONITOR_SENTRY_ENVIRONMENT = it }
        response.defaultLocation?.let { DEFAULT_LOCATION = it }
        // Unlike the other fields, this one is assigned on every call, so the configuration's
        // prefix always replaces the current one.
        TRANSACTION_ID_PREFIX = response.transactionIdPrefix
        response.iin?.let { DEFAULT_IIN = it }
        // The configuration's value is converted with toLong to fit the Long field.
        response.tokenExpiryDays?.let { TOKEN_EXPIRY_DAYS = it.toLong() }
        response.usePublicIp?.let { USE_PUBLIC_IP = it }
    }
}
