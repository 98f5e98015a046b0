package com.razorpay.upi.twoParty.sdk

import android.app.Activity
import com.razorpay.upi.core.sdk.network.base.Callback
import com.razorpay.upi.core.sdk.vpa.model.CheckVPAAvailabilityResponse
import com.razorpay.upi.core.sdk.vpa.model.ValidateVPAResponse
import com.razorpay.upi.core.sdk.vpa.usecase.ValidateVPA

/**
 * Thin wrapper: availability checks go through one shared common VPA instance, while each
 * validation builds a new ValidateVPA use case.
 */
class VPA {

    private lateinit var commonVPA: com.razorpay.upi.common.sdk.VPA

    // Lazily creates the shared instance using double-checked locking.
    private fun getCommonVPAInstance(): com.razorpay.upi.common.sdk.VPA {
        if (!this::commonVPA.isInitialized) {
            synchronized(this) {
                // Rechecked under the lock so a thread that waited here does not replace an
                // instance another thread has just set.
                if (!this::commonVPA.isInitialized) {
                    commonVPA = com.razorpay.upi.common.sdk.VPA()
                }
            }
        }
        return commonVPA
    }

    /**
     * Checks if the VPA provided by the user is available or not.
     *
     * @param vpa The VPA whose availability must be checked.
     * @param viewDelegate The activity using or binding the SDK
     * @param callback Will be called when the VPA availability is checked.
     */
    internal fun checkAvailability(
        vpa: String,
        viewDelegate: Activity,
        callback: Callback<CheckVPAAvailabilityResponse>
    ) {
        getCommonVPAInstance().checkAvailability(vpa, viewDelegate, callback)
    }

    /**
     * Validate if a particular VPA exists or not.
     *
     * @param vpa The VPA which must be validated.
     * @param viewDelegate The activity using or binding the SDK
     * @param callback Will be called when the VPA is validated.
     */
    internal fun validateVPA(vpa: String, viewDelegate: Activity,
                             callback: Callback<ValidateVPAResponse>) {
        // Nothing is kept between validations because a fresh use case is created on every call.
        ValidateVPA().invoke(vpa,viewDelegate , callback)
    }
}
