/*
 * Resends an OTP for a card fund source and records the attempt as an analytics chain event.
 * Runtime checks on the activity run first, and if they fail the event is closed as failed and
 * their error is returned without calling FundSource. Otherwise the FundSource response is
 * returned unchanged, after the event is marked failed or successful from its error field.
 */
package com.razorpay.upi.obfuscated

import android.app.Activity
import com.razorpay.upi.core.sdk.analytics.base.Analytics
import com.razorpay.upi.core.sdk.fundSource.model.Card
import com.razorpay.upi.core.sdk.fundSource.repository.FundSource
import com.razorpay.upi.core.sdk.network.base.Empty
import com.razorpay.upi.core.sdk.network.base.Response
import com.razorpay.upi.core.sdk.runtimeChecks.base.RuntimeChecks
import com.razorpay.upi.core.sdk.upi.model.Upi
import com.razorpay.upi.core.sdk.fundSource.helpers.Analytics as FundSourceAnalytics

class ResendOtpUseCase {
    suspend fun resendOtp(upi: Upi, requestId: String, contact: String, card: Card, activity: Activity): Response<Empty> {
        val chainEvent = Analytics.trackChainEvent(
            eventName = "resendOTP",
            initialData = FundSourceAnalytics.getResendOtpStartHashMap(contact, requestId, card)
        )
        val runTimeChecks = RuntimeChecks.validate(context = activity)
        if (runTimeChecks.first.not()) {
            chainEvent.onFailureWithDefaults(error = runTimeChecks.second)
            // The !! relies on validate always supplying an error whenever its first value is
            // false.
            return Response(error = runTimeChecks.second!!)
        }
        val (resendOtpResponse, requestData) = FundSource.resendOTP(
            upi = upi,
            requestId = requestId,
            contact = contact,
            card = card
        )
        if (resendOtpResponse.error != null) {
            chainEvent.onFailureWithDefaults(error = resendOtpResponse.error)
        } else {
            chainEvent.onSuccess(FundSourceAnalytics.getResendOtpSuccessHashMap(requestData), false)
        }
        return resendOtpResponse
    }
}
