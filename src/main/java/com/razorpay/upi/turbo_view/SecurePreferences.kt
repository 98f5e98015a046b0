package com.razorpay.upi.turbo_view

import android.content.Context
import com.razorpay.upi.UtilSharedPreference

/** Stores value under key in the SDK's encrypted preferences. */
internal fun putSecure(context: Context, key: String, value: String?) {
    UtilSharedPreference.setProtectedValue(context, key, value)
}

/** The value stored under key in the SDK's encrypted preferences, or null. */
internal fun getSecure(context: Context, key: String): String? =
    UtilSharedPreference.getProtectedValue(context, key)

/** The same as putSecure(this, key, value). */
@JvmName("putSecureInto")
internal fun Context.putSecure(key: String, value: String?) = putSecure(this, key, value)

/** Clears the SDK's encrypted preferences. */
internal fun clearAll(context: Context) = SecurePrefs.clearAll(context)
