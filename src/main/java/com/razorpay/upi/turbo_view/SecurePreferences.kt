package com.razorpay.upi.turbo_view

import android.content.Context

/** Stores value under key in the turbo views' encrypted preferences (SecurePrefs, as the other views keep them). */
internal fun putSecure(context: Context, key: String, value: String?) {
    SecurePrefs.putSecure(context, key, value)
}

/** The value stored under key in the turbo views' encrypted preferences, or null. */
internal fun getSecure(context: Context, key: String): String? =
    SecurePrefs.getSecure(context, key)

/** The same as putSecure(this, key, value). */
@JvmName("putSecureInto")
internal fun Context.putSecure(key: String, value: String?) = putSecure(this, key, value)

/** Clears the turbo views' encrypted preferences. */
internal fun clearAll(context: Context) = SecurePrefs.clearAll(context)
