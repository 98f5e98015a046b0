/*
 * Deferred action that removes one VPA from a fund source; FundSource.deleteVpa builds it and
 * hands it to Sentry.tryCatch.
 */
package com.razorpay.upi.core.sdk.fundSource.model

import android.app.Activity

import com.razorpay.upi.core.sdk.fundSource.usecase.DeleteVPA
import com.razorpay.upi.core.sdk.network.base.Callback

class DeleteVpaTask(
    private val vpa: String,
    private val source: FundSource,
    private val activity: Activity,
    private val callback: Callback<DeleteVPAResponse>,
) : () -> Unit {
    override fun invoke() {
        // Sends the source's current vpas as the linked list, and wraps the caller's callback in
        // RemoveVpaCallback with the source and the removed address.
        DeleteVPA().invoke(
            vpa = vpa,
            linkedVPAs = source.vpas,
            viewDelegate = activity,
            callback = RemoveVpaCallback(
                source = source,
                callback = callback,
                address = vpa,
            ),
        )
    }
}
