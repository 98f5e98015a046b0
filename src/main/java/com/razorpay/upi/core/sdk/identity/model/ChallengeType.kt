package com.razorpay.upi.core.sdk.identity.model

/**
 * The NPCI library's challenge: INITIAL when the device is first registered, ROTATE to renew its
 * token. value is the type given to the library, operationType the one sent with the token
 * request.
 */
enum class ChallengeType(val value: String, val operationType: String) {
    INITIAL("initial", "initial"),
    ROTATE("rotate", "rotate")
}
