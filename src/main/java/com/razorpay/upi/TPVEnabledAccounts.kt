/*
 * Pairs UPI accounts with TPV bank accounts; either list may be null.
 */
package com.razorpay.upi

data class TPVEnabledAccounts(
    var upiAccounts: List<UpiAccount>? = null,
    var tpvBankAccounts: List<TPVBankAccount>? = null
)
