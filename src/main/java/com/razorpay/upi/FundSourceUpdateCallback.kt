/*
 * Handles the response to a fund-source update: on success it appends the fund source to the
 * repository's shared fundSources and reports Empty; on error it maps a CustomError for the
 * caller.
 */
package com.razorpay.upi

import com.razorpay.upi.core.sdk.fundSource.model.FundSource
import com.razorpay.upi.core.sdk.network.base.CustomError

class FundSourceUpdateCallback(
    val repository: FundSourceCallbacks,
    val fundSource: FundSource,
    val callback: Callback<Empty>
) : Callbacks.ResponseCallback {

    override fun onSuccess(response: Any?) {
        repository.fundSources += fundSource
        callback.onSuccess(Empty())
    }

    override fun onError(error: Any?) {
        callback.onFailure(ModelMappers.toError(error as CustomError))
    }

}
