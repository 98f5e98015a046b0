/*
 * Receives a unique id, stores it on the wrapper, saves it to shared preferences, then refreshes
 * the token with it.
 */
package com.razorpay.upi

import android.app.Activity

internal class PrefUniqueIdSaver(
    private val wrapper: WrapperGeneric,
    private val activity: Activity,
    private val key: String,
    private val callback: Callback<Empty>
) : UniqueIdProvider.UniqueIdCallback {
    override fun onUniqueIdReceived(uniqueId: String?) {
        wrapper.uniqueId = uniqueId
        UtilSharedPreference.setProtectedValue(
            activity,
            Constants.SHARED_PREF_KEYS.PREF_UNIQUE_ID,
            wrapper.uniqueId
        )
        // Runs after the id is saved, so the stored id matches the one used for the refresh.
        wrapper.refreshToken(activity, callback, key, wrapper.uniqueId)
    }
}
