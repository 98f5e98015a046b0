/*
 * Holds configuration values read from a JSON object, whose snake_case keys Gson maps onto Kotlin
 * properties through the SerializedName annotations. The class only carries data and has no
 * methods beyond those Kotlin generates for a data class. Key prefixes group the values into
 * verification, polling, registration, key and IV sizes, network, analytics and monitoring
 * settings. Most properties are nullable with a null default, so a key missing from the payload
 * reads as null and callers must choose their own fallback.
 */
package com.razorpay.upi.core.sdk.config.repository.internal

import com.google.gson.annotations.SerializedName

/**
 * Every constructor parameter has a default, so on the JVM Kotlin also emits a parameterless
 * constructor. Gson calls that constructor, which means a key absent from the JSON keeps the
 * default written here instead of being left at zero or null. Only three properties default to
 * something other than null: transactionIdPrefix is non-nullable with a fixed string, raspLib
 * starts as true and usePublicIp as false. Keys ending in _ms hold Long millisecond durations,
 * counts and sizes are Int, and the sampling rate is a Double.
 */
data class ConfigApiResponse(
    @SerializedName("verification_status_retry_count") val verificationStatusRetryCount: Int? = null,
    @SerializedName("verification_status_delay_ms") val verificationStatusDelayMs: Long? = null,
    @SerializedName("verification_status_total_timeout_ms") val verificationStatusTotalTimeoutMs: Long? = null,
    @SerializedName("verification_status_pending_status") val verificationStatusPendingStatus: String? = null,
    @SerializedName("verification_token_retry_count") val verificationTokenRetryCount: Int? = null,
    @SerializedName("verification_token_delay_ms") val verificationTokenDelayMs: Long? = null,
    @SerializedName("verification_token_total_timeout_ms") val verificationTokenTotalTimeoutMs: Long? = null,
    @SerializedName("poll_delay_ms") val pollDelayMs: Long? = null,
    @SerializedName("poll_max_attempts") val pollMaxAttempts: Int? = null,
    @SerializedName("poll_poll_life_ms") val pollPollLifeMs: Long? = null,
    @SerializedName("register_sms_sent_timeout_ms") val registerSmsSentTimeoutMs: Long? = null,
    @SerializedName("register_sms_delivered_timeout_ms") val registerSmsDeliveredTimeoutMs: Long? = null,
    @SerializedName("cl_key_size") val clKeySize: Int? = null,
    @SerializedName("cl_iv_size") val clIvSize: Int? = null,
    @SerializedName("cl_salt_length") val clSaltLength: Int? = null,
    @SerializedName("cl_rzp_crypto_key") val clRzpCryptoKey: String? = null,
    @SerializedName("cl_language_pref") val clLanguagePref: String? = null,
    @SerializedName("register_total_timeout_ms") val registerTotalTimeoutMs: Long? = null,
    @SerializedName("network_retry_delay_ms") val networkRetryDelayMs: Long? = null,
    @SerializedName("network_max_delay_ms") val networkMaxDelayMs: Long? = null,
    @SerializedName("network_max_retry") val networkMaxRetry: Int? = null,
    @SerializedName("network_timeout_ms") val networkTimeoutMs: Long? = null,
    @SerializedName("network_ip_url") val networkIpUrl: String? = null,
    @SerializedName("analytics_url") val analyticsUrl: String? = null,
    @SerializedName("analytics_batch_size") val analyticsBatchSize: Int? = null,
    @SerializedName("analytics_batch_delay_ms") val analyticsBatchDelayMs: Long? = null,
    @SerializedName("analytics_key") val analyticsKey: String? = null,
    @SerializedName("monitor_sentry_dsn") val monitorSentryDsn: String? = null,
    @SerializedName("monitor_sentry_standalone") val monitorSentryStandalone: Boolean? = null,
    @SerializedName("monitor_sentry_transaction_sampling_rate") val monitorSentryTransactionSamplingRate: Double? = null,
    @SerializedName("monitor_sentry_environment") val monitorSentryEnvironment: String? = null,
    @SerializedName("default_location") val defaultLocation: String? = null,
    @SerializedName("transaction_id_prefix") val transactionIdPrefix: String = "AXI",
    @SerializedName("iin") val iin: Long? = null,
    @SerializedName("rasp_lib") val raspLib: Boolean? = true,
    @SerializedName("token_expiry_days") val tokenExpiryDays: Int? = null,
    @SerializedName("use_public_ip") val usePublicIp: Boolean? = false


)
