package com.razorpay.upi

import com.razorpay.upi.core.sdk.network.base.CustomError

/**
 * The callbacks the bank's UPI library answers through. A Callbacks itself receives the failure
 * of handling a response.
 */
interface Callbacks {
    fun onFailure(error: Error)

    /** A step of the library finished. */
    interface ActivityCallback {
        fun onComplete()
    }

    /** A launched flow finished. */
    interface CompletionCallback {
        fun onComplete()
    }

    /** Answers to numbered requests: a response is inserted, an error changes the item. */
    interface IndexedCallback {
        fun onItemInserted(index: Int, data: Any?)

        fun onItemChanged(index: Int, data: Any?)
    }

    interface ResultCallback {
        fun onSuccess(result: Any?)

        fun onFailure(error: Any?)
    }

    interface ResponseCallback {
        fun onSuccess(response: Any?)

        fun onError(error: Any?)

        fun onFailure(error: Any?) = onError(error)
    }

    interface FundSourcesSuccessHandler {
        fun onSuccess(data: Any)

        fun onFailure(customError: CustomError)
    }

    interface GetFundSourcesSuccessHandler {
        fun onSuccess(data: Any)

        fun onFailure(customError: CustomError)
    }

    interface FundSourceProviderSuccessHandler {
        fun onSuccess(data: Any)

        fun onFailure(customError: CustomError)
    }
}
