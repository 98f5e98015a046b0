/*
 * Stores a received unique id on the controller, then persists that same value under
 * PREF_UNIQUE_ID in protected preferences. A null id is passed to both as is.
 */
package com.razorpay.upi

import android.app.Activity

class PrefUniqueIdCallback(
    val controller: FlowController,
    val activity: Activity
) : UniqueIdProvider.UniqueIdCallback {

    override fun onUniqueIdReceived(uniqueId: String?) {
        controller.uniqueId4 = uniqueId

        UtilSharedPreference.setProtectedValue(
                activity,
                Constants.SHARED_PREF_KEYS.PREF_UNIQUE_ID,
                controller.uniqueId4
            )
    }
}
