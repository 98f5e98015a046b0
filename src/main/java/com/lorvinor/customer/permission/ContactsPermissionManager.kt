/*
 * Opens the system contact picker for phone numbers, asking for the contacts permission first when
 * it isn't held. requestContacts checks the first permission against the activity. If it is
 * granted, the picker starts at once. Otherwise a lazily registered request is launched, and its
 * callback starts the picker on grant or shows a toast on denial. The picked contact goes to the
 * activity's onActivityResult under request code 110, not to this class.
 */
package com.lorvinor.customer.permission

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.ContactsContract
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry

import com.lorvinor.customer.R

class ContactsPermissionManager(private val activity: Activity, private val activityRegistry: ActivityResultRegistry) :
    BasePrimerManager() {

    init {
        permission = PermissionController.READ_CONTACTS
    }

    /**
     * Registration happens on the first getPermissionLauncher call, using the activity's class
     * simple name as the register key.
     */
    private val launcher: ActivityResultLauncher<Array<String>> by lazy {
        PermissionController.requestPermissionsWithoutPrimerRegistry(
            permissions = permission,
            activityRegistry = activityRegistry,
            registerKey = activity::class.java.simpleName,
            handlerCallBack = { _, granted ->
                if (granted) {
                    pickContact()
                } else {
                    Toast.makeText(
                        activity.baseContext,
                        activity.getString(R.string.allow_contact),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            })
    }

    private fun getPermissionLauncher(): ActivityResultLauncher<Array<String>> {
        return launcher
    }

    private fun getPermission(): String {
        // Only the first entry of permission is checked.
        return permission.getOrElse(0) { "" }
    }

    private fun pickContact(){
        val intent = Intent(Intent.ACTION_PICK)
        // Restricting the type to phone entries makes the picker list phone numbers rather than
        // whole contacts.
        intent.type = ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE
        activity.startActivityForResult(intent, 110)
    }

    fun requestContacts() {
        when {
            // This check goes straight to the activity instead of through
            // PermissionController.checkPermission as CallPermissionManager does.
            activity.checkCallingOrSelfPermission(getPermission()) == PackageManager.PERMISSION_GRANTED -> {
                pickContact()
            }
            else -> {
                PermissionController.requestPermissionsWithoutPrimerLaunch(
                    permissions = permission,
                    permissionsLauncher = getPermissionLauncher()
                )
            }
        }
    }

}
