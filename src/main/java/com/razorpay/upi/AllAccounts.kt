package com.razorpay.upi

/**
 * The accounts a prefetch found: those whose UPI PIN is set (linked accounts or cards) and the
 * bank accounts whose PIN still has to be set.
 */
class AllAccounts(
    val accountsWithPinSet: List<Any>,
    val accountsWithPinNotSet: List<BankAccount>
) : RazorpayUpiResponse
