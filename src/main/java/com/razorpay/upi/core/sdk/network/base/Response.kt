package com.razorpay.upi.core.sdk.network.base

/**
 * Response is a base wrapper for network responses, holding the data or the error
 */
data class Response<T>(
    val data: T? = null,
    val error: CustomError? = null,
)
