/*
 * Reports the outcome of a UPI account picker: add new, a chosen account, or dismissal.
 */
package yoda.payment.listeners

import com.razorpay.upi.UpiAccount

interface UpiAccountSelectionListener {

    fun onAddNew()

    fun onAccountSelected(account: UpiAccount)

    fun onDismiss()
}
