/*
 * Handles SIM registration results: success records analytics, saves the SIM and starts the
 * success task, while failure reports analytics and hands back a select-SIM link action.
 */
package com.razorpay

import com.razorpay.upi.Empty
import com.razorpay.upi.Error
import com.razorpay.upi.Sim

class RegisterSimListener(private val turbo: RazorpayTurbo, private val sim: Sim) : RazorpayTurboHelper.HelperListener<Empty> {

    override fun onSuccess(result: Empty) {
        AnalyticsUtil.trackEvent(AnalyticsEvent.LINK_ACCOUNT_REGISTER_SUCCESS)
        // Throws if the turbo has no activity; the SIM is saved before the success task is
        // started.
        RazorpayTurboUtil.setSimToStorage(turbo.activity!!, sim)

        turbo.activity!!.runOnUiThread {
            RegisterSimSuccessTask(turbo).start()
        }
    }

    override fun onFailure(error: Error) {
        AnalyticsUtil.trackEvent(
            AnalyticsEvent.LINK_ACCOUNT_REGISTER_FAILURE,
            RazorpayTurboUtil.getAnalyticsEventPayload(error)
        )
        turbo.returnResponse(
            RazorpayTurboUtil.linkAction(UpiTurboLinkAction.SELECT_SIM, null, error, turbo)
        )
    }
}
