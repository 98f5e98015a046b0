/*
 * Opens the phone dialer for a given number, requesting the call permissions first when the first
 * one isn't held. callNumber stores the number, then either dials at once or launches a lazily
 * registered permission request. On grant, the request's callback dials the stored number. On
 * denial, it shows a toast. The register key is the activity's class simple name, the same key
 * ContactsPermissionManager uses.
 */
package com.lorvinor.customer.permission

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry

import com.lorvinor.customer.R

class CallPermissionManager(private val activity: Activity, private val activityRegistry: ActivityResultRegistry) :
    BasePrimerManager() {

    /**
     * Set by callNumber before any permission request, so the grant callback knows what to dial.
     * While it is null, dialNumber does nothing.
     */
    private var phoneNumber: String? = null

    init {
        permission = PermissionController.CALL_PERMISSIONS
    }

    /**
     * Registration with the registry happens on the first getPermissionLauncher call, not at
     * construction.
     */
    private val launcher: ActivityResultLauncher<Array<String>> by lazy {
        PermissionController.requestPermissionsWithoutPrimerRegistry(
            permissions = permission,
            activityRegistry = activityRegistry,
            registerKey = activity::class.java.simpleName,
            handlerCallBack = { _, granted: Boolean ->
                if (granted) {
                    dialNumber()
                } else {
                    Toast.makeText(
                        activity.baseContext,
                        activity.getString(R.string.toast_failed_to_call_emergency),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        )
    }

    private fun getPermissionLauncher(): ActivityResultLauncher<Array<String>> {
        return launcher
    }

    private fun getPermission(): String {
        // Only the first entry of permission is checked before dialing.
        return permission.getOrElse(0) { "" }
    }

    private fun dialNumber() {
        phoneNumber?.apply {
            val intent = Intent(Intent.ACTION_DIAL)
            // ACTION_DIAL only fills in the dialer, and the user still places the call. For
            // example, "12345" becomes tel:12345.
            intent.data = Uri.parse("tel:$this")
            activity.startActivity(intent)
        }
    }


    fun callNumber(phoneNumber: String) {
        // Stored before the check, so a later grant dials this number rather than an earlier one.
        this.phoneNumber = phoneNumber;
        if (PermissionController.checkPermission(getPermission())) {
            dialNumber()
        } else {
            PermissionController.requestPermissionsWithoutPrimerLaunch(
                permissions = permission,
                permissionsLauncher = getPermissionLauncher()
            )
        }
    }
}
