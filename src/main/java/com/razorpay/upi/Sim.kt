/*
 * Holds one SIM's id, provider, slot and phone number. It is built empty, from given values, from
 * a TelephonyManager or from a SubscriptionInfo entry.
 */
package com.razorpay.upi

import android.annotation.SuppressLint
import android.telephony.SubscriptionInfo
import android.telephony.TelephonyManager

class Sim {
    var id: String? = null
    var provider: String? = null
    var slotNumber: Int = 0
    var number: String = ""

    constructor()

    constructor(id: String?, provider: String, slotNumber: Int) {
        this.id = id
        this.provider = provider
        this.slotNumber = slotNumber
    }

    @SuppressLint("MissingPermission")
    constructor(telephonyManager: TelephonyManager) {
        this.provider = telephonyManager.simOperatorName?: ""
        this.slotNumber = 0
        this.id = telephonyManager.subscriberId
        val tmp = telephonyManager.line1Number
        if (tmp != null && tmp.isNotEmpty())
            // Drops one leading zero, so "09876" becomes "9876". A null or empty line number
            // leaves number as "".
            this.number = if (tmp.startsWith("0")) tmp.substring(1) else tmp
    }

    constructor(subscriptionInfo: SubscriptionInfo) {
        this.provider = subscriptionInfo.carrierName?.toString() ?: ""
        this.slotNumber = subscriptionInfo.simSlotIndex
        // The numeric subscription id is stored as text, so 3 becomes "3".
        this.id = subscriptionInfo.subscriptionId.toString()
        this.number = getMobileNumber(subscriptionInfo) ?: ""
    }

    @SuppressLint("MissingPermission")
    private fun getMobileNumber(info: SubscriptionInfo): String? {
        return info.number
    }
}
