/*
 * Deferred action that links a VPA to a fund source; FundSource.linkVPA builds it and hands it to
 * Sentry.tryCatch.
 */
package com.razorpay.upi.core.sdk.fundSource.model

import android.app.Activity

import com.razorpay.upi.core.sdk.fundSource.usecase.LinkVPA
import com.razorpay.upi.core.sdk.network.base.Callback

class LinkVpaTask(
    private val vpa: String,
    private val source: FundSource,
    private val primary: Boolean,
    private val activity: Activity,
    private val callback: Callback<FundSource>,
) : () -> Unit {
    override fun invoke() {
        // Sends only the source's id, and wraps the caller's callback in MergeVpasCallback, which
        // also receives the whole source.
        LinkVPA().invoke(
            vpa = vpa,
            fundSourceId = source.id,
            isSecondary = primary,
            viewDelegate = activity,
            callback = MergeVpasCallback(
                source = source,
                callback = callback,
            ),
        )
    }
}
