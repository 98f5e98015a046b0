/*
 * Reads a registered mobile number from a private preference store, decrypting it on read, and
 * wipes that store along with the PreferenceUtils preferences. The store handle is shared object
 * state, bound on first use by whichever method runs first with its Context.
 */
package com.razorpay.upi

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.razorpay.PreferenceUtils
import com.razorpay.upi.core.sdk.crypto.base.CryptoManager

internal object CheckoutTwoPartyPreferenceHelper {
    private const val PREF_NAME = "com.razorpay.upi-sdk-core.shared.pref"
    private const val REGISTERED_MOBILE = "registered_mobile"
    private lateinit var sharedPreferences: SharedPreferences

    private fun getString(viewDelegate: Context, key: String): String? {
        if (!::sharedPreferences.isInitialized)
            sharedPreferences = viewDelegate.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        // A missing key returns null without calling decrypt, so decryption only runs on stored
        // values.
        return sharedPreferences.getString(key, null)?.let {
            CryptoManager.decrypt(it)
        }
    }

    fun clearAllPrefs(viewDelegate: Activity) {
        if (!::sharedPreferences.isInitialized)
            sharedPreferences = viewDelegate.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

        // Exceptions from either clear are logged and not rethrown; if the first clear throws,
        // PreferenceUtils is not cleared.
        try {
            sharedPreferences.edit().clear().apply()
            Log.d("Checkout.clearAllPrefs", "Step 1/2 Success")
            PreferenceUtils.clearAllPrefs(viewDelegate)
            Log.d("Checkout.clearAllPrefs", "Step 2/2 Success")

        } catch (e: Exception) {
            Log.d("Checkout.clearAllPrefs", "Exception: $e.message")
        }
    }

    fun getMobileNumber(viewDelegate: Context): String? {
        return getString(viewDelegate, REGISTERED_MOBILE)
    }
}
