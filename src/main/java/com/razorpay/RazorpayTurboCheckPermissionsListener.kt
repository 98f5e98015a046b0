/*
 * Success handler for the headless permission check. It resets the stored prompt count, then
 * decides how to bind the SIM, while failures go to handleCheckPermissionFailure.
 */
package com.razorpay

import com.razorpay.RazorpayTurboHelper.HelperListener
import com.razorpay.upi.Empty
import com.razorpay.upi.Error
import com.razorpay.upi.Sim

internal class RazorpayTurboCheckPermissionsListener(private val turbo: RazorpayTurbo) :
    HelperListener<Empty> {

    override fun onSuccess(empty: Empty) {
        // Resetting the count to zero lets requestPermissions prompt twice more after a successful
        // check.
        PreferenceUtils.savePermissionCount(turbo.activity!!, 0)
        val event = AnalyticsEvent.LINK_ACCOUNT_CHECK_PERMISSION_SUCCESS
        AnalyticsUtil.trackEvent(event)
        val simObj: Sim? = RazorpayTurboUtil.getSimFromStorage(turbo.activity!!)
        val simNumber = simObj?.number
        // With no stored SIM, the device SIMs are read. A stored SIM whose number differs from
        // customerMobile, when there is no customerId, is registered again directly. Otherwise the
        // SIM is re-registered and the flow continues to the bank list, with failures treated as
        // permission failures.
        if (simObj == null || (turbo.customerId == null && simNumber != turbo.customerMobile)) {
            if (simObj != null) {
                val eventPayload: Map<String, Any?> =
                    RazorpayTurboUtil.getAnalyticsEventPayload(simObj)
                AnalyticsUtil.trackEvent(
                    AnalyticsEvent.LINK_ACCOUNT_INTERNAL_SIM_VALIDATED,
                    eventPayload
                )
                turbo.registerSim(simObj, isInternalSimReader = true)
            } else {
                turbo.getSimDetails()
            }
        } else {
            turbo.checkAndRegisterSimStatus(
                RazorpayTurboCheckPermissionsOnSuccess1(turbo),
                RazorpayTurboCheckPermissionsOnSuccess2(turbo),
                true
            )
        }
    }

    override fun onFailure(error: Error) {
        turbo.handleCheckPermissionFailure(error)
    }
}
