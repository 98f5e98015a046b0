package com.razorpay.upi

import android.annotation.SuppressLint
import android.content.Context
import android.telephony.SubscriptionManager

/**
 * The SIM id of each slot: the id of the active subscription in slot 0 and in slot 1, as the
 * SubscriptionInfo constructor of [Sim] takes it; null for an empty slot.
 */
class UtilTelephonyInfo private constructor(val firstSlotInfo: String?, val secondSlotInfo: String?) {

    companion object {
        /** Null when the subscriptions can't be read (no phone permission or no service). */
        @JvmStatic
        @SuppressLint("MissingPermission")
        fun getInstance(context: Context): UtilTelephonyInfo? {
            return try {
                val manager = context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as? SubscriptionManager
                    ?: return null
                val infos = manager.activeSubscriptionInfoList ?: emptyList()
                UtilTelephonyInfo(
                    infos.firstOrNull { it.simSlotIndex == 0 }?.subscriptionId?.toString(),
                    infos.firstOrNull { it.simSlotIndex == 1 }?.subscriptionId?.toString()
                )
            } catch (e: SecurityException) {
                null
            }
        }
    }
}
