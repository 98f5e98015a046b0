package com.razorpay.upi

/** Where the customer is in onboarding: nothing done, device registered, or an account active. */
enum class UpiState {
    INITIAL,
    REGISTERED,
    ACTIVE
}
