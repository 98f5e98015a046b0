package com.razorpay.upi

/** The balance of a bank account and its outstanding amount, in the smallest unit of currency. */
data class AccountBalance(
    val id: String,
    val balance: Long,
    val currency: String,
    val outstanding: Long,
) : RazorpayUpiResponse
