package com.razorpay.upi.networklayer

/** The HTTP methods the SDK's API calls use; the name is the request method. */
enum class HttpMethod {
    GET,
    POST,
    PUT,
    DELETE
}
