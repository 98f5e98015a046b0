/*
 * Repeats controller.registerAccount for the captured bank account. The handle is read from the
 * ObjectRef when this runs, not when the object is built.
 */
package com.razorpay.upi

import android.app.Activity
import kotlin.jvm.internal.Ref

internal class RetryLinkVpa(
    private val controller: FlowController,
    private val bankAccount: BankAccount,
    private val vpaHandle: Ref.ObjectRef<String>,
    private val callback: Callback<UpiAccount>,
    private val activity: Activity
) : () -> Unit {
    override fun invoke() {
                controller.registerAccount(bankAccount, vpaHandle.element, callback, activity)
    }
}
