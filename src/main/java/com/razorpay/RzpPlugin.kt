package com.razorpay

import android.app.Activity
import android.content.Context
import android.content.Intent
import org.json.JSONObject

/**
 * A payment plugin that the checkout loads by class name: it says which payloads it handles and
 * processes them in place of the checkout.
 */
interface RzpPlugin {
    fun isCompatible(sdkType: String?, versionCode: Int, versionName: String?): RzpPluginCompatibilityResponse

    fun isRegistered(context: Context?)

    fun isRegistered(context: Context?, registerCallback: RzpPluginRegisterCallback?)

    fun doesHandlePayload(merchantApiKey: String?, payload: JSONObject?, activity: Activity?): Boolean

    fun processPayment(
        merchantApiKey: String?,
        payload: JSONObject?,
        activity: Activity?,
        rzpInternalCallback: RzpInternalCallback?
    )

    fun processPayment(
        merchantApiKey: String?,
        payload: HashMap<String, Any>?,
        activity: Activity,
        rzpInternalCallback: RzpInternalCallback?
    )

    fun onActivityResult(merchantApiKey: String?, requestCode: Int, resultCode: Int, data: Intent?)

    fun destroy()

    fun releaseActivityReference()
}
