/*
 * Receives SIM details during account linking and reports them to the UI as a SELECT_SIM link
 * action through the turbo. Each outcome is logged with its own analytics event.
 */
package com.razorpay

import com.razorpay.upi.Callback
import com.razorpay.upi.Error
import com.razorpay.upi.Sims

class RazorpayTurboSimDetailsListener(private val turbo: RazorpayTurbo) : Callback<Sims> {
    override fun onSuccess(sims: Sims) {
        // A SIM choice goes to the UI only when validateAndBindSim returns false. When it returns
        // true, this method neither tracks an event nor sends anything.
        if(!turbo.validateAndBindSim(sims)){
            AnalyticsUtil.trackEvent(AnalyticsEvent.LINK_ACCOUNT_SELECT_SIM_SUCCESS, RazorpayTurboUtil.getAnalyticsEventPayload(sims))
            val uiAction = RazorpayTurboUtil.linkAction(UpiTurboLinkAction.SELECT_SIM, sims, null, turbo)
            turbo.returnResponse(uiAction)
        }
    }

    override fun onFailure(error: Error) {
        AnalyticsUtil.trackEvent(AnalyticsEvent.LINK_ACCOUNT_SELECT_SIM_FAILURE, RazorpayTurboUtil.getAnalyticsEventPayload(error))
        val uiAction = RazorpayTurboUtil.linkAction(UpiTurboLinkAction.SELECT_SIM, null, error, turbo)
        turbo.returnResponse(uiAction)
    }
}
