package com.razorpay.upi

import com.razorpay.upi.model.Session

/**
 * Given by the merchant app: fetches a session token from its own backend and hands it to the SDK
 * through completion.
 */
interface TurboSessionDelegate {
    fun fetchToken(completion: (Session) -> Unit)
}
