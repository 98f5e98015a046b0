/*
 * Reads the device's active SIM subscriptions into model SIM records, and checks for telephony
 * support and phone-state permission. getSIMsFromDevice queries SubscriptionManager, picks the
 * number source by API level, and normalises each number through getFormattedMobileNumber and
 * formatIndianMobileNumber. Failures are reported to Sentry rather than thrown.
 */
package com.razorpay.upi.core.sdk.sim.helper

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.SubscriptionManager

import androidx.core.content.ContextCompat

import com.razorpay.upi.core.sdk.sentry.base.Sentry

import kotlinx.coroutines.runBlocking

object SIM {
    fun deviceHasCallingFeature(viewDelegate: Activity): Boolean {
        return viewDelegate.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
    }

    /**
     * Returns true when READ_PHONE_STATE is missing; getSIMsFromDevice suppresses the lint check
     * and does not test this itself.
     */
    fun hasNotGrantedPermissionForAccessingSIM(viewDelegate: Activity): Boolean {
        return ContextCompat.checkSelfPermission(
            viewDelegate,
            Manifest.permission.READ_PHONE_STATE
        ) != PackageManager.PERMISSION_GRANTED
    }

    /**
     * Blank input is returned unchanged, and a number the formatter rejects falls back to the raw
     * input instead of null.
     */
    private fun getFormattedMobileNumber(mobileNumber: String) = if (mobileNumber.isNotBlank()) {
        val format = formatIndianMobileNumber(mobileNumber)
        if (format.isNullOrBlank()) mobileNumber else format
    } else mobileNumber

    /**
     * Strips '+' and one leading 0, then adds 91 to valid numbers, so "09876543210" becomes
     * "919876543210"; input failing the pattern yields null.
     */
    internal fun formatIndianMobileNumber(mobileNumber: String): String? {
        // Remove '+' characters and surrounding whitespace
        val trimmedNumber = mobileNumber.replace("+", "").trim()
            .let {
                // Remove leading 0 if present
                if (it.startsWith("0")) it.substring(1) else it
            }
        // Check if the number is a valid Indian mobile number, optionally prefixed
        val mobileNumberPattern = "^(?:\\+91|91|0)?[6789]\\d{9}$"
        val mobileRegex = Regex(mobileNumberPattern)
        // Prepend the 91 country code unless it is already present
        if (mobileRegex.matches(trimmedNumber)) {
            // Only a 12-character string starting with 91 counts as already prefixed, so the
            // 10-digit "9198765432" becomes "919198765432".
            return if (!(trimmedNumber.startsWith("91") && trimmedNumber.length == 12)) {
                "91$trimmedNumber"
            } else {
                trimmedNumber
            }
        }
        return null
    }

    @SuppressLint("MissingPermission")
    fun getSIMsFromDevice(viewDelegate: Activity): List<com.razorpay.upi.core.sdk.sim.model.SIM> {
        val sims = mutableListOf<com.razorpay.upi.core.sdk.sim.model.SIM>()
        val subscriptionManager = viewDelegate.getSystemService(
            Context.TELEPHONY_SUBSCRIPTION_SERVICE
        ) as SubscriptionManager
        // Any exception, such as a SecurityException when the permission is missing, goes to
        // Sentry, and the SIMs gathered so far are still returned.
        try {
            val simInfoList = subscriptionManager.activeSubscriptionInfoList
            runBlocking {
                // A null subscription list leaves the result empty.
                simInfoList?.forEach { simInfo ->
                    // Get the mobile number for the SIM
                    val type = Build.VERSION.SDK_INT
                    // API 33 and above read the number with getPhoneNumber; older versions use the
                    // SubscriptionInfo field, mapping null to an empty string.
                    val mobile = if (type >= 33) {
                        subscriptionManager.getPhoneNumber(simInfo.subscriptionId)
                    } else {
                        simInfo.number ?: ""
                    }
                    // Get the ID of the SIM
                    val id = simInfo.subscriptionId.toString()
                    // Get the formatted mobile number
                    val formattedMobile = getFormattedMobileNumber(mobile.replace("+", "").trim())
                    // Get the slot of the SIM
                    val slot = simInfo.simSlotIndex
                    // Get the provider of the SIM
                    val provider = simInfo.carrierName?.toString() ?: ""
                    sims.add(com.razorpay.upi.core.sdk.sim.model.SIM(id, formattedMobile, slot, provider))
                }
            }
        } catch (e: Throwable) {
            Sentry.captureException(e)
        }
        return sims
    }
}
