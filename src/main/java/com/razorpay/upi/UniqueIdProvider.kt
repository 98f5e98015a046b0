package com.razorpay.upi

import android.app.Activity
import java.util.UUID

/**
 * Makes the id that identifies this install to the UPI backend. Callers persist it under
 * PREF_UNIQUE_ID and ask again only when none is stored, so a new id is made on each call.
 */
object UniqueIdProvider {

    interface UniqueIdCallback {
        fun onUniqueIdReceived(uniqueId: String?)
    }

    @JvmStatic
    fun generateUniqueId(activity: Activity, callback: UniqueIdCallback) {
        callback.onUniqueIdReceived(UUID.randomUUID().toString())
    }

    @JvmStatic
    fun fetchUniqueId(activity: Activity, callback: UniqueIdCallback) = generateUniqueId(activity, callback)
}
