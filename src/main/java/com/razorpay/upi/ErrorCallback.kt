/*
 * Groups the callback shapes used across the SDK; ResultCallback implementors cast its untyped
 * Any? payloads to the type they expect.
 */
package com.razorpay.upi

interface ErrorCallback {

    fun interface CompletionCallback {
        fun onComplete()
    }

    interface ResultCallback {
        fun onSuccess(data: Any?)

        fun onError(data: Any?)
    }

    interface IndexedCallback {
        fun onItemInserted(position: Int, item: Any?)

        fun onItemChanged(position: Int, item: Any?)
    }

    fun onFailure(error: com.razorpay.upi.Error)
}
