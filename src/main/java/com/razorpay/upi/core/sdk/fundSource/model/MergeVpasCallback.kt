/*
 * On success, merges the VPAs from the result into the fund source's existing list and then
 * forwards the result; failures pass straight through.
 */
package com.razorpay.upi.core.sdk.fundSource.model

import com.razorpay.upi.core.sdk.network.base.Callback
import com.razorpay.upi.core.sdk.network.base.CustomError
import com.razorpay.upi.core.sdk.vpa.model.VPA

class MergeVpasCallback(
    val source: FundSource,
    val callback: Callback<FundSource>
 ) : Callback<FundSource> {

    override fun onFailure(error: CustomError) {
        callback.onFailure(error)
    }

    override fun onSuccess(result: FundSource) {
        val addressSet: MutableSet<String?> = HashSet()
        val mergedVpas: MutableList<VPA?> = ArrayList()

        // New VPAs first, then existing ones; the first entry per address wins
        val vpas = result.vpas + source.vpas

        for (vpa in vpas) {
            // add returns false for an address already seen, so result [x] plus source [x, y]
            // keeps the result's x and gives [x, y].
            if (addressSet.add(vpa?.address)) {
                mergedVpas.add(vpa)
            }
        }

        source.vpas = mergedVpas.filterNotNull()
        callback.onSuccess(result)
    }
}
