/*
 * Sends an SMS from the given SIM to a destination number through SIMManager and returns the
 * resulting SmsStatus.
 */
package com.razorpay.upi.core.sdk.sim.usecase

import android.app.Activity
import com.razorpay.upi.core.sdk.sim.base.SIMManager
import com.razorpay.upi.core.sdk.sim.base.internal.SmsStatus
import com.razorpay.upi.core.sdk.sim.model.SIM

class SendSms {
    suspend operator fun invoke(
        viewDelegate: Activity,
        sim: SIM,
        destinationNumber: String,
        smsContent: String
    ): SmsStatus {
        // Each call builds a new SIMManager bound to the supplied Activity.
        return SIMManager(
            viewDelegate
        ).sendSMS(sim, destinationNumber, smsContent)
    }
}
