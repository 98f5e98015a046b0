package com.razorpay

import android.content.Context
import com.razorpay.upi.UtilSharedPreference

/**
 * The UPI SDK's stored state: how often the permissions were asked for, and clearing everything the
 * SDK keeps on the device.
 */
object PreferenceUtils {
    private const val PREFS = "rzp_upi_turbo_prefs"
    private const val KEY_PERMISSION_COUNT = "permission_request_count"

    fun getPermissionCount(context: Context): Int =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_PERMISSION_COUNT, 0)

    fun savePermissionCount(context: Context, count: Int) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_PERMISSION_COUNT, count).apply()
    }

    fun clearAllPrefs(context: Context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply()
        UtilSharedPreference.clearAllPrefs(context)
    }
}
