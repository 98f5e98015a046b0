/*
 * Builds the device's SIM list as a Sims value. Devices without telephony get an empty list.
 * Otherwise one Sim is made per active subscription, and only when that yields none is a single
 * Sim built from TelephonyManager. Both lookups produce nothing without READ_PHONE_STATE.
 */
package com.razorpay.upi.simselection

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager

import com.razorpay.upi.PermissionUtils
import com.razorpay.upi.Sim
import com.razorpay.upi.Sims

object SIMDetailManager {
    @SuppressLint("MissingPermission")
    private fun getSingleSimCardDetails(context: Context): Sim? {
        // Without READ_PHONE_STATE no fallback Sim is built, so the caller keeps an empty list.
        if (!PermissionUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            return null
        }
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // A missing or empty line number counts as no usable SIM, so null is returned instead of a
        // Sim without a number.
        return if (telephonyManager.line1Number.isNullOrEmpty()) {
            null
        } else {
            Sim(telephonyManager)
        }
    }

    @SuppressLint("MissingPermission")
    private fun getSubscriptions(context: Context): List<SubscriptionInfo> {
        val subscriptionManager = context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager

        return if (PermissionUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            // activeSubscriptionInfoList is null when no subscription is active; mapping it to an
            // empty list makes the caller's loop run zero times.
            subscriptionManager.activeSubscriptionInfoList ?: emptyList()
        } else {
            ArrayList()
        }
    }

    fun getSimCardDetails(context: Context): Sims {
        val sims = ArrayList<Sim>()
        // Skips every telephony service lookup on devices with no telephony feature.
        if (!context.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            return Sims(sims)
        }
        val subscriptions = getSubscriptions(context)
        for (subscription in subscriptions) {
            sims.add(Sim(subscription))
        }

        // The single-SIM lookup is a fallback and runs only when the subscription list gave no
        // entries.
        if (sims.isEmpty()) {
            val sim = getSingleSimCardDetails(context)
            if (sim != null) {
                sims.add(sim)
            }
        }
        return Sims(sims)
    }
}
