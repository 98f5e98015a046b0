/*
 * Stores a received unique id on the session and persists that same value, null included, in
 * protected shared preferences under the unique-id key.
 */
package com.razorpay.upi

import android.app.Activity

class UniqueIdCallback(
    private val session: FundSourceCallbacks,
    private val activity: Activity,
) : UniqueIdProvider.UniqueIdCallback {
    override fun onUniqueIdReceived(uniqueId: String?) {
        session.uniqueId3 = uniqueId
        UtilSharedPreference.setProtectedValue(
            activity,
            Constants.SHARED_PREF_KEYS.PREF_UNIQUE_ID,
            session.uniqueId3,
        )
    }
}
