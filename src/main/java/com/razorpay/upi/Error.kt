/*
 * Models an error the SDK reports: a public code and description, an optional action, and internal
 * diagnostics. The diagnostics are an SDK code and description, an exception, a network status
 * code, and reason, source and step. Each constructor fills a different subset, and every one sets
 * the code and description. Constructors taking isInternal replace the given code and description
 * with the generic UNKNOWN_ERROR message and move the originals, prefixed, into the SDK fields.
 * Public properties are read-only outside the class, while code in the same module can also set
 * the SDK fields and the network status.
 */
package com.razorpay.upi

import android.text.TextUtils

class Error {

    var errorCode: String
        private set

    var errorDescription: String
        private set

    /**
     * Comes from the caller only in the first constructor and in the ErrorAction-taking isInternal
     * constructor; every other constructor sets ErrorAction.none.
     */
    var errorAction: ErrorAction? = null
        private set

    /**
     * Set only by the first constructor; null for all others.
     */
    private var subCode: String? = null

    internal var sdkErrorCode: String? = null
    internal var sdkErrorDescription: String? = null
    internal var exception: Exception? = null
        private set

    internal var networkStatusCode: Int? = null

    var errorReason: String? = null
        private set
    var errorSource: String? = null
        private set
    var errorStep: String? = null
        private set

    /**
     * Leaves the SDK fields, exception, reason, source and step null.
     */
    constructor(errorCode: String,
                errorDescription: String,
                errorAction: ErrorAction?,
                subCode: String?) {
        this.errorCode = errorCode
        this.errorDescription = errorDescription
        this.errorAction = errorAction
        this.subCode = subCode
    }

    // Internal errors are shown as a generic error; the original code and description go to the sdk fields.
    constructor(errorCode: String,
                errorDescription: String,
                isInternal: Boolean = false) {
        this.errorCode = if (isInternal) "UNKNOWN_ERROR" else errorCode
        this.errorDescription = if (isInternal) "Something went wrong. Please try again." else errorDescription
        this.errorAction = ErrorAction.none
        // These three are set whether or not the error is internal.
        this.errorStep = ""
        this.errorReason = "sdk_error"
        this.errorSource = "unknown_source"
        // Example: an internal error with code TIMEOUT and description "took too long" gets
        // errorCode UNKNOWN_ERROR, sdkErrorCode INTERNAL_TIMEOUT and sdkErrorDescription
        // "internal: took too long"; when it is not internal, both SDK fields stay null.
        this.sdkErrorCode = if (isInternal) "INTERNAL_" + errorCode else null
        this.sdkErrorDescription = if (isInternal) "internal: " + errorDescription else null
    }

    constructor(errorCode: String,
                errorDescription: String,
                exception: Exception?,
                sdkErrorCode: String? = null,
                sdkErrorDescription: String? = null,
                errorReason: String? = null,
                errorStep: String? = null,
                errorSource: String? = null) {
        this.errorCode = errorCode
        this.errorDescription = errorDescription
        this.exception = exception
        this.errorAction = ErrorAction.none
        this.sdkErrorCode = sdkErrorCode
        this.sdkErrorDescription = sdkErrorDescription
        this.errorReason = errorReason
        this.errorSource = errorSource
        this.errorStep = errorStep
    }

    constructor(errorCode: String,
                errorDescription: String,
                sdkErrorCode: String? = null,
                sdkErrorDescription: String? = null,
                errorReason: String? = null,
                errorStep: String? = null,
                errorSource: String? = null,
                isInternal: Boolean = false
    ) {
        this.errorCode = if(isInternal) "UNKNOWN_ERROR" else errorCode
        this.errorDescription = if(isInternal) "Something went wrong. Please try again." else errorDescription
        this.errorAction = ErrorAction.none
        // Any given SDK value is kept in front: sdkErrorCode "B01" with errorCode "X" gives
        // "B01INTERNAL_X", and a null one gives "INTERNAL_X"; the description is built the same
        // way.
        this.sdkErrorCode = if(isInternal) (sdkErrorCode ?: "") + "INTERNAL_" + errorCode else sdkErrorCode
        this.sdkErrorDescription = if(isInternal) (sdkErrorDescription ?: "") + "internal: " + errorDescription else sdkErrorDescription
        this.errorReason = errorReason
        this.errorSource = errorSource
        this.errorStep = errorStep
    }

    constructor(errorCode: String,
                errorDescription: String,
                errorAction: ErrorAction?,
                isInternal: Boolean = false) {
        this.errorCode = if(isInternal) "UNKNOWN_ERROR" else errorCode
        this.errorDescription = if(isInternal) "Something went wrong. Please try again." else errorDescription
        // Unlike the other masking constructors, this one keeps the caller's action even when
        // internal, and reason, source and step stay null.
        this.errorAction = errorAction
        this.sdkErrorCode = if(isInternal) "INTERNAL_" + errorCode else null
        this.sdkErrorDescription = if(isInternal) "internal: " + errorDescription else null
    }

    /**
     * An error of the bank's UPI library: the public code and description it maps to, its own
     * code kept as the tracking id and its raw answer.
     */
    constructor(sdkErrorCode: String,
                sdkErrorDescription: String,
                rawSDKError: Any?,
                step: String? = null,
                sdkTrackingId: String? = null,
                source: String? = null,
                reason: String? = null) {
        this.errorCode = sdkErrorCode
        this.errorDescription = sdkErrorDescription
        this.errorAction = ErrorAction.none
        this.sdkErrorCode = sdkTrackingId
        // A non-null raw answer is stored as its string; if it is also an Exception it is kept
        // whole in exception, otherwise exception stays null.
        this.sdkErrorDescription = rawSDKError?.toString()
        this.exception = rawSDKError as? Exception
        this.errorReason = reason
        this.errorStep = step
        this.errorSource = source
    }

    val errorDescriptions : String
        get() = if(TextUtils.isEmpty(errorDescription)) "" else errorDescription

    /** The description reported to the merchant with the error's code. */
    val errorDetail: String
        get() = errorDescription

    /**
     * Attaches a status to an error that is already built; otherwise the status stays null.
     */
    internal fun setNetworkStatusCode(networkStatusCode: Int) {
        this.networkStatusCode = networkStatusCode
    }


    companion object {
        /**
         * A getter, so each access builds a new Error with the generic code and message; a status
         * set on one instance never reaches another.
         */
        val default: Error
            get() = Error("UNKNOWN_ERROR", "Something went wrong. Please try again.")
    }
}
