package com.razorpay

import com.razorpay.upi.Error
import org.json.JSONObject

/**
 * Forwards an SDK error to the manage-account listener as a JSON object
 * holding "code" and "description".
 */
internal class ManageAccountErrorReporter(private val turbo: RazorpayTurbo) : (Error) -> Unit {
    /**
     * This builds the same JSON as ManageAccountErrorHandler, and reads the listener from turbo on
     * every call.
     */
    override fun invoke(error: Error) {
        val listener = turbo.manageAccountListener
        val json = JSONObject().apply {
            put("code", error.errorCode)
            put("description", error.errorDescription)
        }
        listener.onError(json)
    }
}
