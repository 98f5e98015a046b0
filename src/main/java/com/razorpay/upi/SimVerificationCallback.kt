/*
 * Checks a chosen SIM against the SIM list the device reports, then starts device registration if
 * the SIM is present. If the SIM is missing, it clears stored preferences, marks the repository
 * unlinked and unbound, resets UPI state to INITIAL, restarts the SDK and fails with
 * SIM_NOT_FOUND. Otherwise it logs register start and called events, and hands verifySim a
 * DeviceRegistrationCallback that shares the same listener and repository. Errors from the SIM
 * fetch pass through unchanged.
 */
package com.razorpay.upi

import android.app.Activity
import com.razorpay.upi.core.sdk.sim.model.SIM
import com.razorpay.upi.networklayer.NetworkWrapper
import org.json.JSONObject

class SimVerificationCallback(
    val sim: Sim,
    val activity: Activity,
    val bindingState: UpiRepository,
    callback: RazorpayUpi.RegisterListener,
    val isFirstAttempt: Boolean
): Callback<Sims> {

    /**
     * The RegisterListener is stored as a Callback<Empty>, so every success and failure reaches
     * the caller through this one field.
     */
    val callback: Callback<Empty> = callback
    override fun onFailure(error: Error) {
        callback.onFailure(error)
    }
    override fun onSuccess(t: Sims) {
        val sims = t
        if(!ErrorMapper2.isSimRegistered(sim, sims.sims)) {
            // The selected SIM is no longer in the device, so the stored binding is reset
            UtilSharedPreference.clearAllPrefs(activity)
            bindingState.isAccountLinked = false
            bindingState.isDeviceBound = false
            WrapperGeneric.setUpiState(UpiState.INITIAL)
            // The SDK is restarted only after prefs and flags are reset, so it starts from the
            // cleared state.
            NetworkWrapper.sdk.startSdk(activity)
            callback.onFailure(
                Error(
                    "SIM_NOT_FOUND",
                    "Required SIM is not present in device. Please try again.",
                    false
                )
            )
            return
        }
        val eventDataMap = JSONObject()
        eventDataMap.put("sim", sim)
        eventDataMap.put("device_binding_status", bindingState.isDeviceBound)
        val flow = AnalyticEventFlow(
            AnalyticEvent.register,
        )
        flow.logEvent(AnalyticsEventAction.start)
        flow.logEvent(AnalyticsEventAction.called, eventProperties("request", eventDataMap))
        // sim.id and bindingState.sessionKey use !!, so a null in either throws before verifySim
        // runs. A 14-character number keeps only its last 12 characters, and a null provider is
        // sent as "Unknown".
        NetworkWrapper.sdk.verifySim(
            SIM(
                sim.id!!, (UtilSharedPreference.getProtectedValue(
                    activity,
                    "registered_mobile_number_2p"
                ) ?: sim.number).let {
                    // The stored number wins over sim.number; when the chosen value is empty, the
                    // wrapper's mobile number (or an empty string) is sent unchanged instead of
                    // passing through takeLast(12).
                    if (it.length > 0) it.takeLast(12) else (WrapperGeneric.getMobileNumber() ?: "")
                },
                sim.slotNumber,
                sim.provider ?: "Unknown"
            ),
            bindingState.sessionKey!!,
            activity,
            isFirstAttempt,
            DeviceRegistrationCallback(
                activity,
                callback,
                bindingState
            )
        )
    }
}
