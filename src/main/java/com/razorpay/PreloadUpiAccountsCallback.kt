/*
 * Plugin callback whose success and error handlers both do nothing, for callers that need no
 * result.
 */
package com.razorpay

import org.json.JSONObject

class PreloadUpiAccountsCallback : GenericPluginCallback {
    override fun onSuccess(data: Any) {
    }

    override fun onError(error: JSONObject) {
    }
}
