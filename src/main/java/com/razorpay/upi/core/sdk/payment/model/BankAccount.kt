/*
 * Holds a bank account number and its IFSC code as a plain pair.
 */
package com.razorpay.upi.core.sdk.payment.model

data class BankAccount(
    val accountNumber: String,
    val ifsc: String
)
