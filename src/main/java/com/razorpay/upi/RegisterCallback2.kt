/*
 * Continues registration once the device's SIM list arrives. If the SIM chosen earlier is no
 * longer present, stored state is wiped and the caller fails with SIM_NOT_FOUND. Otherwise a fresh
 * register event flow is started, and control passes to initializeSDKAndDeviceBinding along with
 * the caller's callback. A failed SIM lookup is logged with its code and passed on unchanged.
 */
package com.razorpay.upi

import android.app.Activity
import com.google.gson.Gson
import com.calbedor.upi.OliveUpiManager
import org.json.JSONObject
import com.razorpay.upi.OliveAccountUtils.wrapAsMap

internal class RegisterCallback2(
    private val sim: Sim,
    private val activity: Activity,
    private val upiManager: FlowController,
    private val callback: Callback<Empty>,
) : Callback<Sims> {
    override fun onFailure(error: Error) {
        DebugLogger.log(
            activity.applicationContext,
            DebugLogger.TYPE.ERROR,
            "WrapperAxisOlive.register: error: ${Gson().toJson(error)}",
            additionalTags =
                AdditionalTags(
                    error.errorCode,
                    error.errorDescription,
                    "WrapperAxisOlive.register",
                    ErrorSource.TURBO_SDK,
                ),
        )
        callback.onFailure(error)
    }

    override fun onSuccess(response: Sims) {
        // The SIM used for onboarding must still be present in the device
        if (!ErrorMapper2.isSimRegistered(sim, response.sims)) {
            DebugLogger.log(
                activity.applicationContext,
                DebugLogger.TYPE.ERROR,
                "WrapperAxisOlive.register: error: SIM card removed, need to onboard the user again.",
                additionalTags =
                    AdditionalTags(
                        "SIM_NOT_FOUND",
                        "Required SIM is not present in device. Please try again.",
                        "WrapperAxisOlive.register",
                        ErrorSource.TURBO_SDK,
                    ),
            )
            // The stale onboarding is reset completely: preferences are cleared, the linked and
            // bound flags are dropped, the UPI state goes back to INITIAL and the SDK is cleared,
            // so the user must onboard again.
            UtilSharedPreference.clearAllPrefs(activity)
            upiManager.isAccountLinked = false
            upiManager.isDeviceBound = false
            WrapperGeneric.setUpiState(UpiState.INITIAL)
            OliveUpiManager.getInstance(activity).clearSDK()
            callback.onFailure(
                Error(
                    "SIM_NOT_FOUND",
                    "Required SIM is not present in device. Please try again.",
                ),
            )
        } else {
            // The request params record the SIM and the current device-binding flag for the called
            // event.
            val requestParams =
                JSONObject().apply {
                    put("sim", sim)
                    put("device_binding_status", upiManager.isDeviceBound)
                }
            // A new flow replaces any earlier register flow on the FlowController, so the start
            // and called events belong to this attempt.
            upiManager.registerEventFlow = AnalyticEventFlow(AnalyticEvent.register)
            val eventFlow = upiManager.registerEventFlow

            eventFlow.logEvent(
                AnalyticsEventAction.start,
            )
            eventFlow.logEvent(
                AnalyticsEventAction.called,
                wrapAsMap("request", requestParams),
            )

            // The caller's callback is handed on unchanged to initializeSDKAndDeviceBinding.
            upiManager.initializeSDKAndDeviceBinding(sim, callback, activity, "")
        }
    }
}
