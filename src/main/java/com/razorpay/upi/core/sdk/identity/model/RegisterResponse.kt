/*
 * Holds the outcome of a registration: its status and mobile number.
 */
package com.razorpay.upi.core.sdk.identity.model

data class RegisterResponse(
    val status: RegisterStatus,
    val mobile: String
)
