/*
 * Checks for and requests the runtime permissions this SDK needs. The list is fixed when the class
 * loads, and READ_PHONE_NUMBERS is added only on API 26 and above. askPermissions asks for the
 * whole list at once, and hasAllPermissions is true only when every entry is granted.
 */
package com.razorpay.upi

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

class PermissionUtils {
    companion object {
        val PERMISSIONS_LIST: List<String> = arrayListOf<String>(
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.SEND_SMS,
            Manifest.permission.ACCESS_FINE_LOCATION,
        ).apply {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                add(Manifest.permission.READ_PHONE_NUMBERS)
            }
        }

        /** Requests all permissions in [PERMISSIONS_LIST] */
        fun askPermissions(activity: Activity) {
            ActivityCompat.requestPermissions(
                activity,
                PERMISSIONS_LIST.toTypedArray(),
                101
            )
        }

        /** Returns if we have all the required permissions or not */
        fun hasAllPermissions(context: Context): Boolean {
            for (permission in PERMISSIONS_LIST) {
                if (!hasPermission(context, permission)) {
                    // Stops at the first permission that is not granted.
                    return false
                }
            }
            return true
        }

        /** Returns if we have the specific permission or not*/
        fun hasPermission(context: Context, permission: String): Boolean {
            // Any result other than PERMISSION_GRANTED counts as missing.
            return ContextCompat.checkSelfPermission(
                context,
                permission
            ) == PackageManager.PERMISSION_GRANTED
        }
    }
}
