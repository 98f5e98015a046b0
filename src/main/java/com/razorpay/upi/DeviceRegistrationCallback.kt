/*
 * Handles the result of device registration. On success it records the binding in protected shared
 * preferences and in the repository, and keeps any returned mobile number. It then moves the UPI
 * state forward, saves merchant info and reports an Empty result. On error the CustomError is
 * mapped for the callback.
 */
package com.razorpay.upi

import android.app.Activity
import com.razorpay.upi.core.sdk.identity.model.RegisterResponse
import com.razorpay.upi.core.sdk.network.base.CustomError

class DeviceRegistrationCallback(
    private val activity: Activity,
    private val callback: Callback<Empty>,
    private val sessionManager: UpiRepository
) : ErrorCallback.ResultCallback {

    override fun onSuccess(data: Any?) {
        UtilSharedPreference.setProtectedValue(activity, Constants.SHARED_PREF_KEYS.IS_DEVICE_BOUND, "true")
        (data as? RegisterResponse)?.let { response ->
            response.mobile?.let { mobile ->
                WrapperGeneric.mobileNumber = mobile
                UtilSharedPreference.setProtectedValue(activity, "registered_mobile_number_2p", mobile)
            }
        }
        sessionManager.isDeviceBound = true
        // An ACTIVE state is kept rather than lowered to REGISTERED.
        if (WrapperGeneric.upiState != UpiState.ACTIVE) {
            WrapperGeneric.upiState = UpiState.REGISTERED
        }
        sessionManager.merchantInfo.saveToSharedPreferences(activity)
        callback.onSuccess(Empty())
    }

    override fun onError(data: Any?) {
        val error = data as CustomError
        callback.onFailure(ModelMappers.toError(error))
    }
}
