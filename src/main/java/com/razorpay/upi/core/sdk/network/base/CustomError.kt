/*
 * Error model whose fields map by Gson name to code, description, source, step, reason and
 * metadata, plus a retryWithToken callback that takes a String. Three secondary constructors build
 * it from a code, from an exception, or from a bare description.
 */
package com.razorpay.upi.core.sdk.network.base

import com.google.gson.annotations.SerializedName

// Internal errors expose a generic code and message; the real ones are kept in internalCode / internalDescription
data class CustomError(

    @SerializedName("code")
    val code: String,

    @SerializedName("description")
    val description: String,

    @SerializedName("source")
    val source: String?,

    @SerializedName("step")
    val step: String?,

    @SerializedName("reason")
    val reason: String?,

    @SerializedName("metadata")
    val metadata: ErrorMetadata?,

    var retryWithToken: ((String) -> Unit)?

) {

    @SerializedName("internal_code")
    internal var internalCode: String? = null

    @SerializedName("internal_description")
    internal var internalDescription: String? = null


    /**
     * For example, CustomError("X", "desc", true) gives code UNKNOWN_ERROR and the generic
     * message, with internalCode X and internalDescription desc. With isInternal false, both
     * values are kept as given.
     */
    constructor(
        code: String,
        description: String,
        isInternal: Boolean = false
    ) : this(
        if (isInternal) "UNKNOWN_ERROR" else code,
        if (isInternal) "Something went wrong. Please try again." else description,
        null,
        null,
        null,
        null,
        null
    ) {
        if (isInternal) {
            internalCode = code
            internalDescription = description
        }
    }

    /**
     * The stack trace goes into source, and internalCode is fixed to EXCEPTION. The exception
     * message, or "Unknown Exception" when it is null, goes into internalDescription.
     */
    constructor(exception: Exception) : this(
        "UNKNOWN_ERROR",
        "Something went wrong. Please try again.",
        source = exception.stackTraceToString(),
        null,
        null,
        null,
        null
    ) {
        internalCode = "EXCEPTION"
        internalDescription = exception.message ?: "Unknown Exception"
    }

    /**
     * The code here is always UNKNOWN_ERROR. When isInternal is true, the public description also
     * becomes UNKNOWN_ERROR and the given text is kept in internalDescription.
     */
    constructor(
        description: String,
        isInternal: Boolean = false
    ) : this(
        "UNKNOWN_ERROR",
        if (isInternal) "UNKNOWN_ERROR" else description,
        null,
        null,
        null,
        null,
        null
    ) {
        if (isInternal) {
            internalCode = code
            internalDescription = description
        }
    }

}
