/*
 * Handles the result of sending the user's consent during account prefetch. On failure it tracks
 * the error, clears the consent flag and has the general listener, cast to the prefetch-link
 * listener type, ask for permission. On success it saves the consent and goes on to request
 * permissions.
 */
package com.razorpay

import com.razorpay.AnalyticsEvent.PREFETCH_POST_USER_CONSENT_FAILURE
import com.razorpay.AnalyticsEvent.PREFETCH_POST_USER_CONSENT_SUCCESS
import com.razorpay.RazorpayTurboUtil.getAnalyticsEventPayload
import com.razorpay.RazorpayTurboUtil.linkAction
import com.razorpay.upi.Consent
import com.razorpay.upi.Empty
import com.razorpay.upi.Error

class PassUserConsentListener(private val turbo: RazorpayTurbo,
                              private val consent: Consent) :
    RazorpayTurboHelper.HelperListener<Empty> {
    override fun onFailure(data: Error) {
        AnalyticsUtil.trackEvent(PREFETCH_POST_USER_CONSENT_FAILURE,
            getAnalyticsEventPayload(data))
        turbo.doesUserConsentPassed = false
        (turbo.generalListener as UpiTurboPrefetchLinkAccountsListener).onResponse(
            linkAction(UpiTurboLinkAction.ASK_FOR_PERMISSION, null, data, turbo)
        )
    }

    override fun onSuccess(data: Empty) {
        AnalyticsUtil.trackEvent(PREFETCH_POST_USER_CONSENT_SUCCESS)
        RazorpayTurboUtil.saveConsent(turbo.activity!!, consent)
        // The flag follows the consent's acknowledge value, so a successful call with a declined
        // consent still leaves it false.
        turbo.doesUserConsentPassed = consent.acknowledge
        turbo.requestPermissions()
    }
}
