package com.lorvinor.customer.permission.model

/**
 * The answer to one permission request: the permissions granted and those denied (each denial
 * says whether it is permanent).
 */
internal class PermissionResponseSet(
        val grantedPermissionResponses: List<PermissionGrantedResponse>,
        val deniedPermissionResponses: List<PermissionDeniedResponse>) {

    /** True when nothing was denied. */
    fun areAllPermissionsGranted(): Boolean = deniedPermissionResponses.isEmpty()
}
