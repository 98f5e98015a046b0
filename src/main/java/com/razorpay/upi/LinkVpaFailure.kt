/*
 * Token-refresh failure handler for VPA linking. It reports the stored Error once, guarded by the
 * same flag that VpaCallback clears.
 */
package com.razorpay.upi

import kotlin.jvm.internal.Ref

internal class LinkVpaFailure(
    private val ref: Ref.BooleanRef,
    private val callback: Callback<UpiAccount>,
    private val error: Error
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
                if (ref.element) {
                    ref.element = false
                    callback.onFailure(error)
                }
    }
}
