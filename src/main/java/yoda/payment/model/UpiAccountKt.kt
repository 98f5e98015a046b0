/*
 * Adds UpiAccount extensions to format it, match it against an OlaUpiAccount, and convert it to
 * one.
 */
@file:JvmName("UpiAccountKt")

package yoda.payment.model

import com.razorpay.upi.UpiAccount
import yoda.extensions.StringUtils

fun UpiAccount.getFullAccountDetailsText(): String {
    return bankName + " - " + this.accountNumber.takeLast(4)
}

fun UpiAccount.isEqual(account: OlaUpiAccount): Boolean {
    // Matches on the last four digits and the IFSC; a null OlaUpiAccount number never matches,
    // since null never equals a String.
    return accountNumber.takeLast(4) == account.accountNumber?.takeLast(4) && StringUtils.isEqual(ifsc, account.ifscCode)
}

fun UpiAccount.toOlaUpiAccount(): OlaUpiAccount {
    return OlaUpiAccount(bankName, accountNumber, ifsc, bankLogoURL)
}
