/*
 * On success, drops each VPA whose address equals the given address from the fund source, then
 * forwards the result; failures leave the list unchanged.
 */
package com.razorpay.upi.core.sdk.fundSource.model

import com.razorpay.upi.core.sdk.network.base.Callback
import com.razorpay.upi.core.sdk.network.base.CustomError
import com.razorpay.upi.core.sdk.vpa.model.VPA

class RemoveVpaCallback (
    val source: FundSource,
    val callback: Callback<DeleteVPAResponse>,
    val address: String
 ): Callback<DeleteVPAResponse>{

    override fun onFailure(error: CustomError) {
        callback.onFailure(error)
    }

    override fun onSuccess(result: DeleteVPAResponse) {
        val prevVpas = source.vpas
        val newVpas: MutableList<VPA?> = ArrayList()
        for (prevVpa in prevVpas) {
            // Removes all matches, not just the first; null entries pass this test but are removed
            // by filterNotNull below.
            if (prevVpa?.address != address) {
                newVpas.add(prevVpa)
            }
        }
        source.vpas = newVpas.filterNotNull()

        callback.onSuccess(result)
    }
}
