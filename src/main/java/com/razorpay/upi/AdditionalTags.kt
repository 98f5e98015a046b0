package com.razorpay.upi

/**
 * Tags sent with an error log: the error, where it happened (logging tag, activity, function or
 * method), where it came from, and how it was handled.
 */
class AdditionalTags(
    errorCode: String? = null,
    val errorDescription: String? = null,
    val loggingTag: String? = null,
    val errorSource: ErrorSource? = null,
    val isPublicApi: Boolean = false,
    val activityName: String? = null,
    val displayName: String? = null,
    val functionName: String? = null,
    val method: String? = null,
    val merchantErrorCode: String? = null,
    val merchantErrorDescription: String? = null,
    source: ErrorSource? = null,
    val many: Boolean = false,
    val shouldCallback: Boolean = false,
) {
    val errorCode: String? = errorCode ?: merchantErrorCode

    val errorDesc: String?
        get() = errorDescription ?: merchantErrorDescription

    /** Where the error happened. */
    val flow: String?
        get() = loggingTag ?: activityName ?: functionName ?: method ?: displayName

    val source: ErrorSource? = source ?: errorSource
}
