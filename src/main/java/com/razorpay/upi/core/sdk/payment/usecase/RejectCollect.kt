/*
 * Rejects the collect request tied to the given Upi. It opens a "rejectCollect" analytics chain
 * and checks the Activity on the calling thread. It then asks the repository to reject the collect
 * inside an IO coroutine and hands the response to a ThreadHandler, which reports to the callback
 * and closes the chain.
 */
package com.razorpay.upi.core.sdk.payment.usecase

import android.app.Activity
import com.razorpay.upi.core.sdk.analytics.base.Analytics
import com.razorpay.upi.core.sdk.analytics.base.ChainEvent
import com.razorpay.upi.core.sdk.gaurdRails.base.CustomCoroutine
import com.razorpay.upi.core.sdk.network.base.Callback
import com.razorpay.upi.core.sdk.network.helper.ThreadHandler
import com.razorpay.upi.core.sdk.payment.helper.Analytics as PaymentAnalytics
import com.razorpay.upi.core.sdk.payment.model.Payment
import com.razorpay.upi.core.sdk.payment.repository.Payment as PaymentRepository
import com.razorpay.upi.core.sdk.runtimeChecks.base.RuntimeChecks
import com.razorpay.upi.core.sdk.upi.model.Upi
import kotlinx.coroutines.launch
import java.util.HashMap

class RejectCollect {
    operator fun invoke(
        upi: Upi,
        viewDelegate: Activity,
        callback: Callback<Payment>
    ) {
        val chainEvent = Analytics.trackChainEvent(
            "rejectCollect",
            PaymentAnalytics.getApproveAndRejectCollectStartProperties(upi, "", null)
        )

        // Verification of runtime information from viewDelegate
        RuntimeChecks.validate(viewDelegate).apply {
            // A failed runtime check returns before any ThreadHandler or coroutine exists, so the
            // repository is never called.
            if (!first) {
                ChainEvent.ChainEventDefaults.onFailureWithDefaults(chainEvent, second, null, 6)
                return callback.onFailure(second!!)
            }
        }

        // Initialise callback to be invoked in case of failure for retry
        val query = { invoke(upi, viewDelegate, callback) }

        // The re-run lambda repeats the whole invocation, including a fresh chain event and
        // runtime check.
        val threadHandler = ThreadHandler<Payment?>(callback, query)
        CustomCoroutine.io(threadHandler).launch {
            PaymentRepository.rejectCollect(
                upi
            ).apply {
                // Success event data reuses the payment success properties, with the first payee
                // and an empty string for a null expireAt. Failure sends an empty map.
                threadHandler.respond(
                    response = this,
                    chainEvent = chainEvent,
                    generateEventData = { _, status, _ ->
                        if (status) PaymentAnalytics.getSuccessProperties(
                            data?.upi,
                            data?.payee?.first(),
                            data?.payer,
                            data?.amount,
                            data?.type,
                            data?.description,
                            data?.expireAt ?: "")
                        else HashMap()
                    }
                )
            }
        }
    }
}
