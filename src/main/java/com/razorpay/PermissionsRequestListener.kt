package com.razorpay

import com.razorpay.upi.Empty
import com.razorpay.upi.Error

/**
 * Handles the result of the permission request during account linking.
 *
 * - onFailure: tracks the failure and responds with ASK_FOR_PERMISSION,
 *   carrying the prefetched banks or an empty list.
 * - onSuccess: tracks the success, then registers the SIM stored on the
 *   device or, if there is none, fetches the SIM details.
 */
internal class PermissionsRequestListener(private val turbo: RazorpayTurbo) :
    RazorpayTurboHelper.HelperListener<Empty> {

    override fun onFailure(error: Error) {
        AnalyticsUtil.trackEvent(
            AnalyticsEvent.LINK_ACCOUNT_REQUEST_PERMISSION_FAILURE,
            RazorpayTurboUtil.getAnalyticsEventPayload(error)
        )

        // Prefetched banks are sent only when the prefetch flow applies, otherwise an empty list.
        val bankList: List<Any?> =
            if (turbo.shouldExecutePrefetchFlow()) {
                turbo.razorpayTurboHelper.prefetchData.banks ?: ArrayList()
            } else {
                ArrayList()
            }

        // The error stays null: a refused permission is reported as an ASK_FOR_PERMISSION step,
        // not as an error.
        val action = RazorpayTurboUtil.linkAction(
            UpiTurboLinkAction.ASK_FOR_PERMISSION,
            bankList,
            null,
            turbo
        )
        turbo.returnResponse(action)
    }

    override fun onSuccess(empty: Empty) {
        AnalyticsUtil.trackEvent(AnalyticsEvent.LINK_ACCOUNT_REQUEST_PERMISSION_SUCCESS)
        // activity!! throws if the activity is gone by the time permission is granted.
        val sim = RazorpayTurboUtil.getSimFromStorage(turbo.activity!!)
        if (sim != null) {
            AnalyticsUtil.trackEvent(
                AnalyticsEvent.LINK_ACCOUNT_INTERNAL_SIM_VALIDATED,
                RazorpayTurboUtil.getAnalyticsEventPayload(sim)
            )
            // A stored SIM skips fetching SIM details and goes straight to registration.
            turbo.registerSim(sim, true)
        } else {
            turbo.getSimDetails()
        }
    }
}
