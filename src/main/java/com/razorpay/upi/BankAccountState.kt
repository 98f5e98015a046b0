package com.razorpay.upi

/** How far linking a bank account has got. */
enum class BankAccountState {
    UPI_PIN_NOT_SET,
    LINKING_IN_PROGRESS,
    LINKING_FAILED
}
