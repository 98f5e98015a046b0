package com.razorpay

import com.razorpay.upi.Error
import org.json.JSONObject

/**
 * Forwards an SDK error to the manage-account listener as a JSON object
 * holding "code" and "description".
 */
internal class ManageAccountErrorHandler(private val turbo: RazorpayTurbo) : (Error) -> Unit {

    /**
     * @param error the SDK error to forward
     */
    override fun invoke(error: Error) {
        // Each error builds a fresh JSONObject, whose only keys are "code" and "description".
        turbo.manageAccountListener.onError(
            JSONObject().apply {
                // If a getter returns null, org.json's put leaves that key out.
                put("code", error.errorCode)
                put("description", error.errorDescription)
            }
        )
    }
}
