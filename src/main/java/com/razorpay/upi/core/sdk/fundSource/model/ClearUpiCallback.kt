/*
 * Works like the ack callback: the given fund source's upi is set to null, then the outcome goes
 * to the wrapped callback.
 */
package com.razorpay.upi.core.sdk.fundSource.model

import com.razorpay.upi.core.sdk.network.base.Callback
import com.razorpay.upi.core.sdk.network.base.CustomError
import com.razorpay.upi.core.sdk.network.base.Empty

class ClearUpiCallback(
    val source: FundSource,
    val callback: Callback<Empty>
): Callback<Empty> {

    override fun onFailure(error: CustomError) {
        source.upi = null
        callback.onFailure(error)
    }

    override fun onSuccess(result: Empty) {
        source.upi = null
        callback.onSuccess(result)
    }
}
