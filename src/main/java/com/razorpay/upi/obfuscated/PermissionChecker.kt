/*
 * Reports whether the app or its caller holds ACCESS_NETWORK_STATE; any exception from the check
 * goes to Sentry and counts as not granted.
 */
package com.razorpay.upi.obfuscated

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import com.razorpay.upi.core.sdk.sentry.base.Sentry

internal object PermissionChecker {
    fun hasNetworkStatePermission(context: Context): Boolean = try {
        context.checkCallingOrSelfPermission(
            Manifest.permission.ACCESS_NETWORK_STATE
        ) == PackageManager.PERMISSION_GRANTED
    } catch (e: Exception) {
        Sentry.captureException(e)
        false
    }
}
