/*
 * Forwards the helper's link result to turbo.upiTurboLinkAccountResultListener, either the
 * accountsList entry on success or the error on failure. In both cases it then calls
 * turbo.deregisterMigrationReceiver if one is set.
 */
package com.razorpay

import com.razorpay.upi.Error
import com.razorpay.upi.UpiAccount
import java.util.HashMap

internal class LinkNewUpiAccountListener(private val turbo: RazorpayTurbo) : RazorpayTurboHelper.HelperListener<HashMap<String, Any>> {

    override fun onFailure(error: Error) {
        turbo.upiTurboLinkAccountResultListener.onError(error)
        turbo.deregisterMigrationReceiver?.invoke()
    }

    override fun onSuccess(result: HashMap<String, Any>) {
        @Suppress("UNCHECKED_CAST")
        turbo.upiTurboLinkAccountResultListener.onSuccess(result["accountsList"] as List<UpiAccount>)
        turbo.deregisterMigrationReceiver?.invoke()
    }
}
