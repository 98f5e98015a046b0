/*
 * Stores the received device id on the wrapper and in protected preferences under PREF_UNIQUE_ID,
 * then continues SIM registration through the wrapper with the same activity and callback.
 */
package com.razorpay.upi

import android.app.Activity

class DeviceIdCallback(
    private val wrapper: WrapperIndirectAxis,
    private val activity: Activity,
    private val sim : Sim,private val callback : Callback<Empty>
) : UniqueIdProvider.UniqueIdCallback {

    override fun onUniqueIdReceived(deviceId: String?) {
        wrapper.uniqueId2 = deviceId
        UtilSharedPreference.setProtectedValue(
            activity,
            Constants.SHARED_PREF_KEYS.PREF_UNIQUE_ID,
            wrapper.uniqueId2
        )
        wrapper.registerSim(sim, callback, activity)
    }

}
