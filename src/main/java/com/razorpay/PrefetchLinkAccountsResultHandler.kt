/*
 * Adapts a helper result map for the prefetch result listener and passes errors straight through.
 */
package com.razorpay

import com.razorpay.upi.AllAccounts
import com.razorpay.upi.Error
import com.razorpay.upi.UpiAccount

class PrefetchLinkAccountsResultHandler(private val turbo: RazorpayTurbo):
    RazorpayTurboHelper.HelperListener<java.util.HashMap<String, Any>> {
    override fun onFailure(data: Error) {
        turbo.prefetchLinkAccountsResultListener.onError(data)
    }

    override fun onSuccess(data: HashMap<String, Any>) {
        // allAccounts is checked first; a bare accountsList is wrapped in an AllAccounts with an
        // empty second list. A map with neither key leads to no listener call.
        if (data.containsKey("allAccounts")) {
            turbo.prefetchLinkAccountsResultListener.onResponse(data["allAccounts"] as AllAccounts)
        } else if (data.containsKey("accountsList")) {
            val accList = data["accountsList"] as List<UpiAccount>
            turbo.prefetchLinkAccountsResultListener.onResponse(AllAccounts(accList, ArrayList()))
        }
    }

}
