/*
 * Plugs into SdkBase as a variant whose handleResponse and launchCollect return at once without
 * invoking their callbacks, so callers get neither a success nor an error from them.
 */
package com.razorpay.upi

import android.app.Activity
import com.razorpay.upi.core.sdk.identity.model.SessionData
import org.json.JSONObject

internal class SdkDortarix : SdkBase() {

    override fun createSession(
        sessionData: SessionData,
        customerReference: String,
        activityName: String?,
        activity: Activity,
        refreshTokenHandler: TokenRefreshHandler,
        callback: SessionCallback
    ) {
        TODO("Not yet implemented")
    }

    override fun handleResponse(request: JSONObject, callback: ErrorCallback) {
    }

    /**
     * No activity is started here, and the callback is left untouched.
     */
    override fun launchCollect(activity: Activity, callback: ErrorCallback.ActivityCallback) {
    }

    /**
     * An empty companion object still allows extension functions on SdkDortarix.Companion.
     */
    companion object
}
